/*
 * Holds one book's listing data as public string fields that start as empty strings, not null.
 * Identity rests on bookID alone: equals and hashCode ignore every other field. Two objects for
 * the same book therefore match in a HashSet or as HashMap keys, even when their titles, counts or
 * covers differ.
 */
package com.telsario.chatreader.bean;

public class TCollectData {
	public String bookID="";//小说id
	public String title="";//小说名称
	public String name=""; //作者所有人 
	public String status=""; //状态
	public String info="";// 小说简介
	public String hits="";//查看数
	public String like="";//收藏数
	public String comments="";//评论数
	public String cover = "";//封面图地址  
	public String author = "";//作者   
	public String cate = "";//类别标签名称   
	public String lastUpdateTime = "";// 最近更新时间 
	public String lastChapterCode="";//最新章节id   
	public String lastChapter="";//最新章节名称  
	public String updateState = "";//   小说更新状态
	public String price = "";//小说价格
	public String fid="";//    男频还是女频   
	public String fcid = "";//所属栏目id
	public String fcname = "";//所属栏目名称
	public String rectitle="";//    推荐栏目名称
	public String chapter="";//    最新章节名
	public String classId="";

	/**
	 * Kept consistent with equals by hashing only bookID. A null bookID hashes to 31 (31 * 1 + 0).
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((bookID == null) ? 0 : bookID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TCollectData other = (TCollectData) obj;
		// A null bookID equals only another object whose bookID is also null.
		if (bookID == null) {
			if (other.bookID != null)
				return false;
		} else if (!bookID.equals(other.bookID))
			return false;
		return true;
	}

}
