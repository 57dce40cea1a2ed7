/*
 * Models one quest-log entry. Its number selects a row of the static ENTRIES table, which supplies
 * the title and description. An integer state starts at 1 and counts as done at 2. setState and
 * its alias setStage change the state, and both print the new value to the console.
 */
package unnamed;

public final class Quest {
	private int index;
	private String title;
	private int state;
	private String description;
	/**
	 * Each row is {title, description}, indexed by quest number. Row 0 is empty, so valid numbers
	 * run from 1 to 23.
	 */
	private static final String[][] ENTRIES = {
      {},
			{ 
			"孟婆解梦", "每一次都会有这样一个梦，但是梦里什么都不知道，只能去找孟婆了解情况，从忘川河右下方的出口出去，孟婆就在黄泉茶棚右上角的茶棚那里。"
			},
			{
			"拜访阎王","阎王是地府的最高统治者，没有什么是他不知道的，阎王在地府的深处，可以从地图左下的小路过去。"
			},
			{
			"地府历练"," 地府是个可怕的地方，进得来出不去，只有不断的历练提高自己的修为，才会无所畏惧。升到5级跟黑无常继续剧情，7级跟白无常继续剧情。完了就可以找阎王了！"
			},
			{
			"三途船夫","  三途河畔有一艘船，船夫卡隆会渡有缘人过河的。不过那货脾气不好，练好法术再去，不要急着送死。三途河在地府东面，由“黄泉茶棚”右走即可！"
			},
			{
			"三途之战"," 打败了卡隆他才能送你渡河 ，对话结束与卡隆发生战斗。"
			},
			{
			"黄泉捉妖",""
			},
			{
			"收集精钢粉", "通往王国内部的大门已封，需要用精钢粉开启。收集20份精钢粉，剩下的你懂得..."
			},
			{
			"出发，踢场！", "王国里充满了危险，而且王国的国王塌顿是由白虎之灵变化的，可以说是半个神兽。打败这个半神兽，取得金灵珠。"
			},
			{
			"解救森妖", "迷雾森林布满了陷阱，掉下去会被传送到地图入口。找到青龙之灵暗月，解救森妖，还森妖自由。打败暗月！取得木灵珠！"
			},
			{
			"水灵珠的下落","听说水灵珠被流落到沉寂之海，到沉寂之海查看水灵珠的下落，找到水灵珠！" 
			},
			{
			"巡海杀妖","附近小妖作乱，不过都是一些小喽喽。在附近巡逻，杀10个做乱的小妖！" 
			},
			{
			"火灵珠的下落","火灵珠到不死火山查看火灵珠的下落，找到火灵珠！"
			},
			{
			"证明实力", "到不死火山去中层上层杀10只怪物，然后回来找火舞继续剧情。"
			},
			{
			"土灵珠的下落", "到女娲神庙查看土灵珠的下落，找到土灵珠！"
			},
			{
			"开封", "到女娲地穴二层收集腐蚀蚁5只，腐蚀树皮5个，蛇胆5个！"
			},
			{"向老者报到","回到地府轮回司老者旁，他会告诉你怎么去天界！"}, 
			{"拜见玉帝", "去天界凌霄殿找玉帝，探讨花花草草！"}, 
			{"老者的指引", "回轮回司向老者询问接下来该去做啥吧！"},
			{"小妖点灯", "点亮在沉寂之海下层墙上的六盏灯！正面对着灯，按了中心键灯就会被点亮！"},
			{"水灵珠", "水灵珠由沉寂神殿的玄武之灵看守，只要打败了玄武之灵就能取得水灵珠！但是进入神殿需要点亮2、3、4盏灯开启神殿大门！"}, 
			{"拜访森妖", "去迷幻森林跟森妖对话"}, 
			{"探索岩石王国", "去岩石王国，进入大门就可以了！"}, 
			{"小妖快跑","去黄泉路口捕捉一只黄泉夜叉做为自己的宠物！但是捕捉之前需要去黄泉茶棚向孟婆询问一下捕捉妖怪的详细情况！"}       
    };
	/**
	 * An index of 0, below 0 or above 23 throws ArrayIndexOutOfBoundsException when the row is
	 * read.
	 */
	public Quest(int index) {
		this.index = index;
		this.state = 1;
		title = ENTRIES[index][0];
		description = ENTRIES[index][1];
	}
	
	/**
	 * Only state 2 counts as done; the start value 1 and all other values do not.
	 */
	public final boolean isDone() {
		return state == 2;
	}

	public final int getIndex() {
		return index;
	}
	
	public final String getTitle() {
		return title;
	}

	public final String getDescription() {
		return description;
	}
	
	public final int getState() {
		return state;
	}
	
	public final void setState(int state) {
		this.state = state;
		System.out.println("*********************设置任务状态："+this.state);
	}

	public final void setStage(int state) {
		setState(state);
	}
}
