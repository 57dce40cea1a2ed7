/*
 * Singly linked node pairing an int key with a value; owner is not stored.
 */
package unnamed;

public final class ListNode {
  public int key;
  
  public Object value;
  
  public ListNode next;
  
  public ListNode(Backpack owner, Object value, int key) {
    this.key = key;
    this.value = value;
    this.next = null;
  }
}
