/*
 * Pairs a module number with its display name, both public and set by the constructor.
 */
package com.zalvilio.phbmscloud;

//模块
public class ModuleItem {
	public int m_iModileId = 0;		//模块编号
	public String m_strModuleName = "";	//模块名称

	//构造函数
	public ModuleItem(int iModileId, String strModuleName){
		this.m_iModileId = iModileId;
		this.m_strModuleName = strModuleName;
	}
}
