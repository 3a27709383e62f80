/*
 * Plain holder for one remote entry's name, type, total and free space, path, modification time
 * and size, all set by its constructor.
 */
package com.mellelix.studios.ComDroid;

public class RemoteFile 
{
	String  name,type;
	Long total,free;
	String path,lastmodified;
	Long size;
	
	
	 RemoteFile(String dname,String dtype,long dtotal,long dfree,String dpath,String lastmodifed,long size)
	{
		name=dname;
		type=dtype;
		total=dtotal;
		free=dfree;
		path=dpath;
		lastmodified=lastmodifed;
		this.size=size;
	}
}
