/*
 * Static fields the activities share: the computer's address and name, whether screen frames are
 * streaming, and the monitor-only switch.
 */
package com.mellelix.studios.ComDroid;

import android.app.Application;

public class GlobalApp extends Application 
{
	static String ipClass = "192.168.";
	static String ipAddress = "";
	static int ipRange;
	static String serverName = "";
	static String downloadedFiles="/mnt/sdcard/Remote Desktop Downloaded Files";
	static boolean isImageReceiving = false;
	static int nid=100000;
	static boolean flagMonitor=false;
}
