/*
 * Mutable pair of float coordinates set by its only constructor.
 */
package unnamed;

public final class Vector2F {
  public float x = 0.0F;
  
  public float y = 0.0F;
  
  public Vector2F(float value_x, float value_y)
  {
    this.x = value_x;
    this.y = value_y;
  }
}
