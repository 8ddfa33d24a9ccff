package com.bm.zxjy.bean;

/**
 * Holds a province with an int id and its nested City entries.
 */
public class Province{
	public int id;
	public String name;
	public City[] cities;
}
