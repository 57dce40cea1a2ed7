/*
 * Tracks one countdown against the system millisecond clock. startFor or start records the start
 * time, and isExpired polls it. The first poll that finds the duration elapsed turns the timer
 * off, so later polls return false.
 */
package unnamed;

//计时器
public final class CountdownTimer {

  // 构造
  public CountdownTimer() {}

  // 指定时间构造
  public CountdownTimer(long time)
  {
    this.duration = time;
  }

  // 返回当前状态
  public final boolean isRunning()
  {
    return running;
  }

  // 打开计时器
  public final boolean start(boolean flag)
  {
    this.startTime = System.currentTimeMillis(); // 记录开始时间
    this.running = flag;
    return this.running;
  }

  // 指定时间打开计时器
  public final void startFor(long time)
  {
    this.startTime = System.currentTimeMillis();
    this.duration = time;
    this.start(true);
  }

  // 判断是否时间到
  public final boolean isExpired()
  {
    if(running )
    {
      long curm = System.currentTimeMillis();
      // With a duration of 0, the first poll after starting expires at once.
      if(curm - this.startTime >= this.duration)
      {
        this.start(false);
        return true;
      }
    }
    return false;
  }
  
  // 是否正在运行
  private boolean running = false;
  // 持续时间
  private long duration = 0L;
  // 起始时间
  private long startTime = 0L;
}
