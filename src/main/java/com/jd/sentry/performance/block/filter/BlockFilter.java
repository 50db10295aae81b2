/*
 * Decides whether a stuck class name is in the monitored scope by checking it against keywords
 * copied once from the block context config. If none are configured, a single default keyword is
 * used instead. The lazily created, synchronized singleton keeps that list for the life of the
 * process.
 */
package com.jd.sentry.performance.block.filter;

import com.jd.sentry.Sentry;

import java.util.LinkedList;
import java.util.List;

public class BlockFilter {
	
	private static BlockFilter instance;
	private List<String> blockKeywords;
	
	private BlockFilter() {
		
		blockKeywords = new LinkedList<String>();
		
		// 从SentryConfig读取keyword
		if(Sentry.getSentryConfig().getBlockContext().getKeywords() != null){
			blockKeywords.addAll(Sentry.getSentryConfig().getBlockContext().getKeywords());
		}
		
		if(blockKeywords.isEmpty()){
			blockKeywords.add(PackageNameUtil.getDefaultKeyword());
		}
	}
	
	/**
	 * 获取BlockFilter单例
	 * @return BlockFilter对象 
	 */
	public synchronized static BlockFilter getInstance() {
		
		if (instance == null) {
			instance = new BlockFilter();
		}
		return instance;
	}
	
	
	/**
	 * 判断是否在过滤的范围内
	 * @param stuckClass 阻塞类
	 * @return 是否在过滤的范围内
	 */
	public boolean isBlocked(String stuckClass) {
		
		// A keyword matching anywhere in the name is enough, e.g. keyword "abc" matches
		// "x.abc.Foo"; the first match returns true.
		for (String keyword : blockKeywords) {
			if (stuckClass.contains(keyword)) {
				return true;
			}
		}
		return false;
	}
}
