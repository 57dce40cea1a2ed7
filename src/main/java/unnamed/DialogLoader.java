/*
 * Reads one dialogue resource by id into line texts, per-line speaker codes, an ordering flag and
 * an id. It then serves lines through a BoundedCounter whose range spans the line count. Callers
 * step through lines with nextLine and read currentSpeaker at the same index. currentLine indexes
 * lines by whatever lineCounter.randomize returns, and isAtEnd reports the counter's position for
 * ordered dialogue.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class DialogLoader
{
	// 构造
	public DialogLoader(int talk)
	{	
		// 加载对话内容
		loadTalk(talk);
		// 实例化计数器
		lineCounter = new BoundedCounter(0, lines.length, 0);
	}
	
	public final int getId()
  {
    return talkId;
  }

  // 是否还有未说完的话
  public final boolean isAtEnd()
  {
    // A null counter yields false; unordered dialogue yields true whenever a counter exists.
    if(lineCounter == null)
    {
      return false;
    }

    if(sequential)
    {
      return lineCounter.isOneBelowMax();
    }
    else
    {
      return true;
    }
  }

  // 是否按顺序
  public final boolean isSequential()
  {
    return sequential;
  }

  // 获得当前对话
  public final String currentLine()
  {
    return lines[lineCounter.randomize()];
  }
  
  // 获得第一句对话
  public final String firstLine(int indx)
  {
    return lines[0];
  }

  // 获得下一对话
  public final String nextLine()
  {
    lineCounter.incrementToMax();
    return lines[lineCounter.getValue()];
  }

  // 获得事件代码
  public final int currentSpeaker()
  {
    // speakers is indexed by the same counter as lines, so it needs at least as many entries.
    return speakers[lineCounter.getValue()];
  }
  
  // 从文件中加载对话
  private void loadTalk(int talk_id)
  {
  	DataInputStream dis = null;
    try
    {
    	// The path is built from the id, so id 170000 reads /ResTalk/Talk170000.tk. The stream
    	// must hold, in this order: an int count, that many UTF strings, an int count, that many
    	// ints, a boolean and an int id.
    	dis = new DataInputStream(
    			getClass().getResourceAsStream("/ResTalk/Talk" + talk_id + ".tk"));
    	//读入dialog[]内容
    	lines = new String[dis.readInt()];
    	for(int i = 0; i < lines.length; i++)
    	{
    		lines[i] = dis.readUTF();
    	}
    	//读入code[]内容
    	speakers = new int[dis.readInt()];
    	for(int i = 0; i < speakers.length; i++)
    	{
    		speakers[i] = dis.readInt();
    	}
      //读入对白顺序
      sequential = dis.readBoolean();
      // 读入id
      this.talkId = dis.readInt();
      dis.close();
    }
    catch (IOException e)
    {
    	System.out.println("对话加载错误" + talk_id);
    	e.printStackTrace();
      try
      {
        dis.close();
      }
      catch (IOException e1)
      {
      	e1.printStackTrace();
      }
    }
  }
  // UI对白
  private String lines[] = null;
  // 事件编号
  private int speakers[] = null;

  // 对话的顺序序号
  private BoundedCounter lineCounter = null;
  // 是否按顺序显示对白
  private boolean sequential = false;

  // 对话的编号
  private int talkId = 0;
}
