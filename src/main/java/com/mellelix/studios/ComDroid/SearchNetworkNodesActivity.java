/*
 * Finds hosts on the local network that answer a line-based text protocol on port 7800, lists
 * them, and runs the login and password flows against the chosen host before opening
 * ScreenViewActivity. A search (quick, full, or one typed address) starts from Scanning or from
 * the keyboard's search action. Each probe is a ServerTest that saves a host that answered to the
 * Recent table and adds it to the shared list al on the UI thread; onCreate reloads Recent on the
 * next launch. Every network exchange runs on a worker thread with its own socket, and every view
 * change is posted through handler. A tap runs the version check, then the password dialog, then
 * setSecurityQue; a long press stores the address for the Change Password item, and forgotpwdfn
 * recovers a password through the saved question.
 */
package com.mellelix.studios.ComDroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.conn.util.InetAddressUtils;

public class SearchNetworkNodesActivity extends ActionBarActivity {

	/**
	 * Static, so they outlive one instance. ipClick is the address tapped last and is read by
	 * forgotpwdfn and setSecurityQue. ipLongClick is the address used by the Change Password item.
	 * serverPassword is the line sent after a "verified" reply, and the typed password is compared
	 * with it. spQue holds the question picked in the set-question dialog.
	 */
	static String serverPassword,verVerification,spQue,ipClick="",ipLongClick="";
	/**
	 * flagCancel is set by the progress dialog's Cancel button, and the scan thread reads it and
	 * resets it. ipFlag is true only when the last interface lookup found a non-loopback IPv4
	 * address.
	 */
	static boolean flagCancel=false,ipFlag=false,listFlag=false;
	Button bt1,forgotpwd,ok,cancel,cancelForgot,okForgot,okChangePs,cancelChangePs,okSecurity,cancelSecurity;
	ListView lv1;
	/**
	 * al holds the servers that ma shows. It is cleared at the start of each search and filled by
	 * loadRecentServers and by ServerTest posts.
	 */
	ArrayList<SearchNodes> al;
	ArrayList<String> al1,alSecurityQues;
	TextView tv1,tv2,tv3,tvSecQue;
	Dialog dialog,forgot_password_dialogue,change_password_dialog,set_security_que_dialog;
	/**
	 * Page opened by every Download button in the not-found and older-version dialogs.
	 */
	String str,url="http://downloads.example/server";
	CheckBox cb1;
	EditText et,etSearch,etOldPs,etNewPs,etConfirmPs,etSecAns,etSecurity;
	Spinner sp,spSecurity;
	MyAdapter ma;
	ProgressDialog pd;
	Animation anim;
	/**
	 * Number of rows in EntryCount after this launch's insert; the rate dialog check below reads
	 * it.
	 */
	long countapp=0;
	SQLiteDatabase db;
	/**
	 * Created in onCreate on the UI thread, so every runnable posted through it runs there. Worker
	 * threads use it for all dialog, toast and list updates.
	 */
	Handler handler;
	/**
	 * True for 2000 ms after the first Back press; a second press inside that window exits.
	 */
	boolean backPressFlag=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_network_nodes);

		// The shake animation played on fields whose input was rejected.
		anim= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.backnforth);

		al1=new ArrayList<String>();
		etSearch=(EditText)findViewById(R.id.et1);
		sp=(Spinner)findViewById(R.id.sp);
		pd=new ProgressDialog(this);
		al=new ArrayList<SearchNodes>();
		alSecurityQues=new ArrayList<String>();

		bt1= (Button) findViewById(R.id.bt1);
		lv1=(ListView) findViewById(R.id.lv1);

		// Must exist before loadRecentServers, which posts through it. The posted refresh runs
		// after onCreate returns, by which time ma has been set below.
		handler=new Handler();

		/**
		 * Changing Action Bar Color
		 */
		ActionBar actionBar = getSupportActionBar();
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#A86308"));
		actionBar.setBackgroundDrawable(colorDrawable);

		// The app's private database holds Recent, the servers found by the last search, and
		// EntryCount, one row per launch.
		db=openOrCreateDatabase("Comdroid",MODE_PRIVATE,null);
		str="Create table if not exists Recent (IP varchar(25),name varchar(30));";
		db.execSQL(str);
		Log.d("My11","table created");
		loadRecentServers();

		str="Create table if not exists EntryCount(name varchar(25));";
		db.execSQL(str);
		// One row is added per launch, so the row count read below counts launches since the table
		// was last emptied.
		str="insert into EntryCount(name) values('comdroid');";
		db.execSQL(str);
		str="select * from EntryCount;";
		Log.d("My11","select query executed");
		// The query is read back only for its row count.
		Cursor dr=db.rawQuery(str,null);
		Log.d("My11","cursor created");

		dr.moveToFirst();
		countapp=dr.getCount();
		dr.close();

		// Worked example: the 12th launch after an empty table shows the dialog. Rate Now and No
		// Thanks add a 13th row, so the count only grows past 12 and the dialog never returns.
		// Later deletes every row, so the dialog shows again 12 launches later.
		if(countapp==12)	{
			final AlertDialog d4=new AlertDialog.Builder(this).
					setTitle("Rate us!!!")
					.setMessage("Rate us if you like our app!!!")
					.setCancelable(false)
					.setPositiveButton("Rate Now!", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The extra row is written whether or not the store page could be
							// opened.
							launchMarket();
							str="insert into EntryCount(name) values('comdroid');";
							db.execSQL(str);

						}
					})
					.setNeutralButton("No, Thanks!", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							str="insert into EntryCount(name) values('comdroid');";
							db.execSQL(str);
						}
					})
					.setNegativeButton("Later", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							str="delete from EntryCount;";
							db.execSQL(str);
						}
					})
					.create();
			d4.getWindow().getAttributes().windowAnimations=R.style.dialog_animation;
			d4.show();
		}

		// The typed-address field is shown only in Search Manually mode; the spinner starts on
		// Quick Search.
		etSearch.setVisibility(View.GONE);
		// These labels are compared by text here and, through bt1's text, in Scanning, so the
		// strings must match in both places.
		al1.add("Quick Search");
		al1.add("Full Search");
		al1.add("Search Manually");	

		etSearch.setOnEditorActionListener(new OnEditorActionListener(){



			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Only the keyboard's Search action runs a manual search, and Recent is cleared
				// first just as Scanning does. Returning false also leaves the action to the
				// default handling.
				if(actionId==EditorInfo.IME_ACTION_SEARCH)	{
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
					str="delete from recent;";
					db.execSQL(str);
					Log.d("My11","old recent deleted");
					searchManually();
				}
				return false;
			}	
		});

		ArrayAdapter<String> ad=new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, al1);
		sp.setAdapter(ad);
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position,
					long id) {
				// Each choice only relabels bt1 and shows or hides the address field; Scanning
				// later picks the search from bt1's text. The change is posted, so it runs after
				// this selection callback returns.
				if(al1.get(position).equals("Quick Search"))	{

					handler.post(new Runnable(){

						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
							bt1.setText("Quick Search");
							etSearch.setVisibility(View.GONE);
							listFlag=false;
						}

					});

				}
				else if(al1.get(position).equals("Full Search"))	{
					handler.post(new Runnable(){

						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
							bt1.setText("Full Search");
							etSearch.setVisibility(View.GONE);
							listFlag=false;
						}

					});

				}
				else if(al1.get(position).equals("Search Manually"))	{	
					handler.post(new Runnable(){

						@Override
						public void run() {
							// "Search" is the label that Scanning maps to searchManually.
							bt1.setText("Search");
							etSearch.setVisibility(View.VISIBLE);				
							InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
						}

					});

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {


			}

		});

		// ma reads al live, so every change to al needs a notifyDataSetChanged on the UI thread.
		ma=new MyAdapter();
		lv1.setAdapter(ma);

		lv1.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Returning false lets the press go on to the context menu registered below. That
				// menu's Change Password item connects to the address stored here.
				ipLongClick=al.get(position).ip;

				return false;
			}

		});

		registerForContextMenu(lv1);

		lv1.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// Stored in a static field because the later steps (password check, forgotpwdfn,
				// setSecurityQue) each open their own connection to this address.
				ipClick=al.get(position).ip;

				new Thread(new Runnable(){
					@Override
					public void run()	{
						// Handshake: two request lines, then the server's reply line. "verified"
						// is followed by a line holding the server's password, and "not verified"
						// offers a download. Any other reply shows nothing, and a stream that ends
						// early gives a null reply that lands in the catch below.
						try(Socket sock=new Socket(ipClick,7800))	{
							DataInputStream dis=new DataInputStream(sock.getInputStream());
							DataOutputStream dos=new DataOutputStream(sock.getOutputStream());

							dos.writeBytes("version verification\r\n");
							dos.writeBytes("version 1.0\r\n");
							verVerification=dis.readLine();
							// Set before the reply is checked, so the tapped row's name is
							// recorded even when the version is rejected.
							GlobalApp.serverName=al.get(position).name;
							if(verVerification.equals("verified"))	{
								serverPassword=dis.readLine();
								Log.d("MY10","server password received");
								handler.post(new Runnable(){
									@Override
									public void run()	{
										// Kept in the field dialog so that forgotpwdfn can show
										// this same dialog again after a password is recovered.
										dialog=new Dialog(SearchNetworkNodesActivity.this);
										dialog.setContentView(R.layout.dialog1);
										dialog.setTitle("AUTHENTICATION");				

										et=(EditText) dialog.findViewById(R.id.et1);
										tv1=(TextView) dialog.findViewById(R.id.tv1);									
										tv3=(TextView) dialog.findViewById(R.id.tv2);
										ok=(Button) dialog.findViewById(R.id.ok);
										cancel=(Button) dialog.findViewById(R.id.cancel);
										cb1=(CheckBox) dialog.findViewById(R.id.cb1);
										forgotpwd=(Button) dialog.findViewById(R.id.forgotpwd);
										dialog.show();
										// Unchecked masks the field; checked shows the characters
										// as typed.
										cb1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

												if(cb1.isChecked())	{
													et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
												}
												else	{
													et.setTransformationMethod(PasswordTransformationMethod.getInstance());
												}
											}
										});

										forgotpwd.setOnClickListener(new OnClickListener(){

											@Override
											public void onClick(View view) 	{
												// The auth dialog is only dismissed here.
												// forgotpwdfn reopens it through the dialog field
												// once the password has been sent.
												dialog.dismiss();
												forgotpwdfn();
										
											}
										});

										ok.setOnClickListener(new OnClickListener(){

											@Override
											public void onClick(View view) 	{
												new Thread(new Runnable(){
													@Override
													public void run()	{
														try	{
															// The typed password is checked against the line
															// received in the handshake. Nothing more is sent on
															// that connection, which closed when its try block
															// ended.
															String pwd=et.getText().toString();
															Log.d("MY10", "checking password");

															if(serverPassword.equals(pwd))	{
																dialog.dismiss();
																// A match moves on to setSecurityQue, which opens
																// new connections to ipClick.
																setSecurityQue();
															}
															else	{
																// A mismatch vibrates for 500 ms and shakes the
																// field and both labels; the dialog stays open for
																// another try.
																Vibrator vb=(Vibrator)getSystemService(VIBRATOR_SERVICE);
																vb.vibrate(500);
																handler.post(new Runnable(){

																	@Override
																	public void run() {
																		et.startAnimation(anim);
																		tv1.startAnimation(anim);
																		tv3.startAnimation(anim);
																		Toast.makeText(getBaseContext(), "Can't connect, Check your Password again", Toast.LENGTH_SHORT).show();
																	}

																});
															}
														}
														catch(Exception e)	{
															e.printStackTrace();
														}
													}
												}).start();
												
											}
										});

										cancel.setOnClickListener(new OnClickListener(){

											@Override
											public void onClick(View view) 	{
												dialog.dismiss();
											}				
										});
									}
								});
							}
							else if(verVerification.equals("not verified"))	{
								handler.post(new Runnable(){

									@Override
									public void run() {
										// Not cancelable, so only the Download or OK button closes
										// it.
										final AlertDialog d=new AlertDialog.Builder(SearchNetworkNodesActivity.this)
										.setTitle("Older Version")
										.setMessage("You have older version of Server on Remote System")
										.setCancelable(false)
										.setPositiveButton("Download Latest Version", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent i=new Intent(Intent.ACTION_VIEW);
												i.setData(Uri.parse(url));	
												startActivity(i);
											}
										})
										.setNegativeButton("OK", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										})
										.create();
										// The window animation is set before show so that it
										// applies when the dialog opens.
										d.getWindow().getAttributes().windowAnimations=R.style.dialog_animation;
										d.show();
									}

								});
							}							
						}
						catch(Exception e)	{
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Opens the app's own store page through a market URI. If no installed app handles that URI,
	 * startActivity throws ActivityNotFoundException and a toast is shown instead.
	 */
	private void launchMarket() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fills al from Recent with one SearchNodes per row, taking column 0 as the address and column
	 * 1 as the name (the order recentList inserts them), then posts a list refresh. An empty table
	 * leaves al unchanged and posts nothing.
	 */
	public void loadRecentServers()	
	{
		Log.d("My11","in loadRecentServers fn");
		String fetch="select * from Recent";
		Log.d("My11","select query executed");
		Cursor dr=db.rawQuery(fetch, null);
		Log.d("My11","cursor created");
		dr.moveToFirst();
		int cnt=dr.getCount();
		Log.d("My11","cnt="+cnt);
		if(cnt>0)	{
			// Walks exactly cnt rows starting from the first; a row that fails to read is logged.
			for(int i=1;i<=cnt;i++)	{
				try	{
					String getIp=dr.getString(0);
					String getName=dr.getString(1);
					Log.d("My11", "getIp="+getIp+", getName="+getName);
					al.add(new SearchNodes(getName, getIp));
					Log.d("My11","entry inserted in list");
					dr.moveToNext();
					Log.d("My11","moved to next");
				}
				catch(Exception e)	{
					e.printStackTrace();
				}
			}
			handler.post(new Runnable(){

				@Override
				public void run() {
					ma.notifyDataSetChanged();
				}

			});

		}
		dr.close();
	}

	/**
	 * ServerTest calls this on a probe thread for each host that answered, so Recent holds the
	 * results of the latest search; Scanning and the keyboard search empty it first. The values
	 * are bound as parameters, so quotes in a server name are stored as plain text.
	 */
	public void recentList(String ip,String name)	{
		Log.d("My11","in recent function");
		String ins="insert into Recent(IP,name) values(?,?);";
		db.execSQL(ins, new Object[]{ip, name});
		Log.d("My11","new recent values inserted");
		Log.d("My11", "ip="+ip+", name="+name);
	}

	/**
	 * One listed server: the name the host reported and the address it was reached at.
	 */
	public class SearchNodes	{
		String name,ip;
		SearchNodes(String name,String ip)	{
			this.name=name;
			this.ip=ip;
		}
	}

	/**
	 * Adapter over al. Each call to getView inflates a new iplistitem row with the name above the
	 * address, and a row's id is its position.
	 */
	class MyAdapter extends BaseAdapter	{

		@Override
		public int getCount() {
			return al.size();
		}

		@Override
		public Object getItem(int position) {
			return al.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.iplistitem, parent, false);
			TextView tv1=(TextView) v.findViewById(R.id.tv1);
			TextView tv2=(TextView) v.findViewById(R.id.tv2);
			tv1.setText(al.get(position).name);
			tv2.setText(al.get(position).ip);
			return v;
		}

	}

	/**
	 * Builds the long-press menu with a single item, whose id is the list view's id.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Options");    
		menu.add(0, v.getId(), 0, "Change Password");   	
	} 

	/**
	 * Matches the item by its title; returning false leaves any other item to other handlers.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getTitle() == "Change Password")   
		{  
			handler.post(new Runnable(){

				@Override
				public void run() {
					// Built on the UI thread through handler. The view fields stay set so that the
					// OK button's worker thread can read the three inputs.
					change_password_dialog=new Dialog(SearchNetworkNodesActivity.this);
					change_password_dialog.setContentView(R.layout.change_password_dialog);
					change_password_dialog.setTitle("Change Server's Password");

					etOldPs=(EditText) change_password_dialog.findViewById(R.id.et1);
					etNewPs=(EditText) change_password_dialog.findViewById(R.id.et2);
					etConfirmPs=(EditText) change_password_dialog.findViewById(R.id.et3);
					okChangePs=(Button) change_password_dialog.findViewById(R.id.ok);
					cb1=(CheckBox) change_password_dialog.findViewById(R.id.cb1);
					cancelChangePs=(Button) change_password_dialog.findViewById(R.id.cancel);				
					tv2=(TextView) change_password_dialog.findViewById(R.id.tv2);
					change_password_dialog.show();

					cb1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

							if(cb1.isChecked())	{
								etOldPs.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
								etNewPs.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
								etConfirmPs.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
							}
							else	{
								etOldPs.setTransformationMethod(PasswordTransformationMethod.getInstance());
								etNewPs.setTransformationMethod(PasswordTransformationMethod.getInstance());
								etConfirmPs.setTransformationMethod(PasswordTransformationMethod.getInstance());
							}
						}
					});

					okChangePs.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) 	{
							new Thread(new Runnable(){
								@Override
								public void run()	{
									// Connects to the long-pressed address. The server answers
									// "change password" with its current password, and the check
									// happens here. Only when all three fields are filled, the old
									// password matches and new equals confirm is the new password
									// sent; the server's one confirmation line is then shown in a
									// toast.
									try(Socket sock=new Socket(ipLongClick,7800))	{
										DataInputStream dis=new DataInputStream(sock.getInputStream());
										DataOutputStream dos=new DataOutputStream(sock.getOutputStream());
										dos.writeBytes("change password\r\n");
										String oldpass=dis.readLine();
										String oldPs=etOldPs.getText().toString();
										String newPs=etNewPs.getText().toString();
										String confirmPs=etConfirmPs.getText().toString();

										// Empty fields are tested first, so blank input sends "not
										// sending password" without the old password being
										// checked.
										if(!oldPs.isEmpty() && !newPs.isEmpty() && !confirmPs.isEmpty())	{

											// A wrong old password sends nothing further; the
											// connection closes when the try block ends.
											if(oldpass.equals(oldPs))	{

												if(newPs.equals(confirmPs))	{
													// Worked example: old "a" matches the server's line,
													// and new and confirm are both "b". The command line
													// is written, then "b", then the code waits for one
													// confirmation line.
													dos.writeBytes("sending new password\r\n");
													dos.writeBytes(newPs+"\r\n");
													String confirmation=dis.readLine();
													Log.d("MY10", confirmation);
													handler.post(new Runnable(){

														@Override
														public void run() {
															Toast.makeText(getBaseContext(), confirmation, Toast.LENGTH_SHORT).show();
															change_password_dialog.dismiss();
														}

													});
												}
												else	{
													// Answers with "not sending password" in place of a
													// new password, then vibrates and shakes both
													// new-password fields.
													dos.writeBytes("not sending password\r\n");
													Vibrator vb=(Vibrator)getSystemService(VIBRATOR_SERVICE);
													vb.vibrate(500);
													handler.post(new Runnable(){

														@Override
														public void run() {
															etNewPs.startAnimation(anim);
															etConfirmPs.startAnimation(anim);
															Toast.makeText(getBaseContext(), "Passowords did not match, re-enter new Password", Toast.LENGTH_LONG).show();
														}

													});
												}
											}
											else	{
												Vibrator vb=(Vibrator)getSystemService(VIBRATOR_SERVICE);
												vb.vibrate(500);	
												handler.post(new Runnable(){

													@Override
													public void run() {
														etOldPs.startAnimation(anim);
														Toast.makeText(getBaseContext(), "Old Password Incorrect", Toast.LENGTH_SHORT).show();													
													}

												});	
											
											}

										}
										else	{
											// All three fields must be filled; otherwise the
											// server is told that no password follows.
											dos.writeBytes("not sending password\r\n");
											handler.post(new Runnable(){

												@Override
												public void run() 	{
													Toast.makeText(getBaseContext(), "Enter Password First", Toast.LENGTH_SHORT).show();
												}

											});
									
										}
									}
									catch(Exception e)	{
										e.printStackTrace();
									}
								}
							}).start();
							
						}
					});

					cancelChangePs.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) 	{
							change_password_dialog.dismiss();
						}

					});

				}
			});

			// true marks the item as handled.
			return true;  
		}  
		else   
		{  
			return false;   
		}   	  
	} 

	/**
	 * Password recovery for ipClick. The first connection sends "forgot password" and reads a flag
	 * line. Only "1" leads on to the question; it is the value setSecurityQue sends as the run
	 * count after a question is saved. With "1" the connection stays open while the recovery
	 * dialog is shown; any other flag closes it and shows a fixed password in a toast.
	 */
	public void forgotpwdfn()	{

		new Thread(new Runnable(){
			@Override
			public void run()	{
				try	{
					// Not in try-with-resources, because this socket must outlive the thread; the
					// recovery dialog's dismiss listener closes it.
					Socket sock2=new Socket(ipClick,7800);
					final DataInputStream dis2=new DataInputStream(sock2.getInputStream());
					final DataOutputStream dos2=new DataOutputStream(sock2.getOutputStream());
					dos2.writeBytes("forgot password\r\n");
					String getRunCount=dis2.readLine();
					if(getRunCount.equals("1"))	{
						dos2.writeBytes("send sec que ans\r\n");


						// The reply is "question|answer", and the answer is compared on this
						// device. Fewer than two tokens throws NoSuchElementException, which is
						// caught below, and no dialog opens.
						String secQueAns=dis2.readLine();
						StringTokenizer st=new StringTokenizer(secQueAns, "|");
						// This local shadows the static spQue that setSecurityQue uses.
						final String spQue=st.nextToken();
						final String secAns=st.nextToken();				

						handler.post(new Runnable(){

							@Override
							public void run() 	{

								forgot_password_dialogue=new Dialog(SearchNetworkNodesActivity.this);
								forgot_password_dialogue.setContentView(R.layout.forgot_password_dialog);
								forgot_password_dialogue.setTitle("Recover Your Password");

								etSecAns=(EditText) forgot_password_dialogue.findViewById(R.id.etSecAns);
								cancelForgot=(Button) forgot_password_dialogue.findViewById(R.id.cancelForgot);
								okForgot=(Button) forgot_password_dialogue.findViewById(R.id.okForgot);
								cb1=(CheckBox) forgot_password_dialogue.findViewById(R.id.cb1);
								tvSecQue=(TextView) forgot_password_dialogue.findViewById(R.id.tvSecQue);

								tvSecQue.setText(spQue);			
								forgot_password_dialogue.show();
								// The connection that asked for the question is kept for a wrong answer until the dialog goes.
								forgot_password_dialogue.setOnDismissListener(new DialogInterface.OnDismissListener(){

									@Override
									public void onDismiss(DialogInterface d) {
										try	{
											sock2.close();
										}
										catch(Exception e)	{
											e.printStackTrace();
										}
									}
								});

								cb1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

										if(cb1.isChecked())	{
											etSecAns.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
										}
										else	{
											etSecAns.setTransformationMethod(PasswordTransformationMethod.getInstance());
										}
									}
								});

								okForgot.setOnClickListener(new OnClickListener(){

									@Override
									public void onClick(View v) 	{
										final String etAns=etSecAns.getText().toString();

										// An empty answer only shows a toast; nothing is sent.
										if(etAns.isEmpty())	{
											handler.post(new Runnable(){

												@Override
												public void run() 	{
													Toast.makeText(getBaseContext(), "Enter Answer First", Toast.LENGTH_LONG).show();
												}

											});
										}
										else if(etAns.equalsIgnoreCase(secAns))	{
											// The match ignores case. A fresh connection sends
											// "send password". The recovery dialog then closes,
											// which closes sock2 through its listener, and the
											// auth dialog kept in dialog reopens with the password
											// shown in a toast.
											new Thread(new Runnable(){
												@Override
												public void run()	{
													try(Socket sock3=new Socket(ipClick,7800))	{
														DataInputStream dis3=new DataInputStream(sock3.getInputStream());
														DataOutputStream dos3=new DataOutputStream(sock3.getOutputStream());
														dos3.writeBytes("send password\r\n");
														Log.d("MY10", "hello");
														final String password=dis3.readLine();
														Log.d("MY10", "password received");
														handler.post(new Runnable(){

															@Override
															public void run() {
																Log.d("MY10", "in handler");
																forgot_password_dialogue.dismiss();
																dialog.show();
																Toast.makeText(getBaseContext(), "Your Password: "+password, Toast.LENGTH_LONG).show();
															}											
														});
													}
													catch(Exception e)	{
														e.printStackTrace();
													}
												}
											}).start();		
										


										}
										else	{
											// A wrong answer is reported on the kept connection
											// from a worker thread, since Android throws
											// NetworkOnMainThreadException for socket writes on
											// the UI thread. The dialog stays open for another
											// try.
											new Thread(new Runnable(){
												@Override
												public void run()	{
													try {
														handler.post(new Runnable(){

															@Override
															public void run() {
																Toast.makeText(getBaseContext(), "Your Answer is Wrong", Toast.LENGTH_LONG).show();	
																etSecAns.startAnimation(anim);
																Vibrator vb=(Vibrator)getSystemService(VIBRATOR_SERVICE);
																vb.vibrate(500);
															}

														});	
												
														dos2.writeBytes("do not send password\r\n");

													} catch (Exception e) 	{
														e.printStackTrace();
													}
												}
											}).start();
										}

									}
								});

								cancelForgot.setOnClickListener(new OnClickListener(){

									@Override
									public void onClick(View v) 	{
										forgot_password_dialogue.dismiss();
									}

								});

							}			
						});
					}
					else	{
						// Any flag other than "1" declines the question, and the connection closes
						// at once.
						dos2.writeBytes("do not send sec que ans\r\n");
						sock2.close();
						handler.post(new Runnable(){

							@Override
							public void run() 	{
								Toast.makeText(getBaseContext(), "Your Password: comdroid", Toast.LENGTH_LONG).show();
							}

						});
					}
				}


				catch(Exception e)	{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs after a correct password. The first connection asks for the run count, and "0" opens a
	 * second connection that fetches the question list and shows the set-question dialog. Both
	 * sockets stay open until OK or Cancel writes the replies. Any other count is answered with
	 * "1", and ScreenViewActivity opens with ipClick as the "ip" extra.
	 */
	public void setSecurityQue()	{
		new Thread(new Runnable(){
			@Override
			public void run()	{
				try	{
					Socket sock=new Socket(ipClick,7800);
					DataInputStream dis1=new DataInputStream(sock.getInputStream());
					DataOutputStream dos1=new DataOutputStream(sock.getOutputStream());
					dos1.writeBytes("send run count\r\n");
					String getRunCount=dis1.readLine();

					// Worked example: a server that reports "0" gets the dialog. After OK it is
					// sent run count "1", so the next login takes the else branch and skips the
					// dialog. Cancel sends "0", so the dialog comes back next time.
					if(getRunCount.equals("0"))	{

						Socket sock1=new Socket(ipClick,7800);
						DataInputStream dis=new DataInputStream(sock1.getInputStream());
						DataOutputStream dos=new DataOutputStream(sock1.getOutputStream());
			
						dos.writeBytes("set security question\r\n");
						String forgotQues=dis.readLine();
						StringTokenizer st=new StringTokenizer(forgotQues, "|");
						// Cleared first so that repeated logins do not pile up questions. The
						// reply is split on "|" with one question per token, and StringTokenizer
						// skips empty tokens.
						alSecurityQues.clear();
						while(st.hasMoreTokens())	{
							String secQues=st.nextToken();
							alSecurityQues.add(secQues);
						}

						// The adapter shares alSecurityQues, so the list must not change while the
						// dialog is shown.
						ArrayAdapter<String> ad1=new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, alSecurityQues);
						
						handler.post(new Runnable(){

							@Override
							public void run() 	{
								set_security_que_dialog=new Dialog(SearchNetworkNodesActivity.this);
								set_security_que_dialog.setContentView(R.layout.set_security_que_dialog1);
								set_security_que_dialog.setTitle("Set Security Question");

								spSecurity=(Spinner) set_security_que_dialog.findViewById(R.id.spsecurity);
								etSecurity=(EditText) set_security_que_dialog.findViewById(R.id.etsecurity);
								okSecurity=(Button) set_security_que_dialog.findViewById(R.id.oksecurity);
								cb1=(CheckBox) set_security_que_dialog.findViewById(R.id.cb1);							
								cancelSecurity=(Button) set_security_que_dialog.findViewById(R.id.cancelsecurity);

								spSecurity.setAdapter(ad1);

								set_security_que_dialog.show();

								cb1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

										if(cb1.isChecked())	{
											etSecurity.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
										}
										else	{
											etSecurity.setTransformationMethod(PasswordTransformationMethod.getInstance());
										}
									}
								});


								spSecurity.setOnItemSelectedListener(new OnItemSelectedListener(){

									@Override
									public void onItemSelected(AdapterView<?> parent, View view,
											int position, long id) 	{
										// The chosen question is kept in the static spQue and
										// later sent together with the answer as
										// "question|answer".
										spQue=alSecurityQues.get(position);

									}

									@Override
									public void onNothingSelected(AdapterView<?> parent) {


									}

								});

								okSecurity.setOnClickListener(new OnClickListener(){

									@Override
									public void onClick(View v) 	{							
										final String secAns=etSecurity.getText().toString();
										if(secAns.isEmpty())	{
											handler.post(new Runnable(){

												@Override
												public void run() 	{
													Toast.makeText(getBaseContext(), "Answer the Security Question First", Toast.LENGTH_LONG).show();
												}

											});
										}
										else	{
											// The answer is sent off the UI thread; the screen view opens once it is sent.
											new Thread(new Runnable(){
												@Override
												public void run()	{
													try	{
														// Each reply goes on the connection that asked for
														// it: the run count on sock, the question and answer
														// on sock1. Both sockets close before the screen
														// view opens.
														dos1.writeBytes("sending run count\r\n");
														dos1.writeBytes("1\r\n");

														dos.writeBytes("sending que ans\r\n");
														dos.writeBytes(spQue+"|"+secAns+"\r\n");
														sock.close();
														sock1.close();
														
														handler.post(new Runnable(){

															@Override
															public void run() 	{
																set_security_que_dialog.dismiss();
																Toast.makeText(getBaseContext(), "Security Answer Saved", Toast.LENGTH_SHORT).show();
																Intent it=new Intent(getBaseContext(), ScreenViewActivity.class);
																it.putExtra("ip", ipClick);
																startActivity(it);
															}

														});
													}
													catch(Exception e)	{
														e.printStackTrace();
													}
												}
											}).start();

										}								


									}

								});

								cancelSecurity.setOnClickListener(new OnClickListener(){

									@Override
									public void onClick(View v) 	{

										// Cancel still answers both open connections on a worker
										// thread, with run count "0" and no answer. The screen
										// view opens at once, without waiting for those writes.
										new Thread(new Runnable(){
											@Override
											public void run()	{
												try	{
													dos1.writeBytes("sending run count\r\n");
													dos1.writeBytes("0\r\n");
													dos.writeBytes(" not sending que ans\r\n");
													sock.close();
													sock1.close();
												}
												catch(Exception e)	{
													e.printStackTrace();
												}
											}
										}).start();


										set_security_que_dialog.dismiss();
										Intent it=new Intent(getBaseContext(), ScreenViewActivity.class);
										it.putExtra("ip", ipClick);
										startActivity(it);
									}

								});

							}			
						});
					}
					else
					{
						// Any count but "0" is answered with "1" before the connection closes.
						dos1.writeBytes("sending run count\r\n");
						dos1.writeBytes("1\r\n");
						sock.close();
						Intent it=new Intent(getBaseContext(), ScreenViewActivity.class);
						it.putExtra("ip", ipClick);
						startActivity(it);
					}
				}
				catch(Exception e)	{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Scans host numbers 1 to 255 on the device's own network, keeping the first three octets. It
	 * refuses while a MOBILE network is connected, then takes the first non-loopback IPv4 address.
	 * Addresses are probed 15 at a time, each on its own thread, behind a progress dialog, and a
	 * not-found dialog appears if nothing answered.
	 */
	public void quickScan()	{
		boolean haveConnectedMobile=false;
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo netInfo[] = cm.getAllNetworkInfo(); 
		// Any connected network whose type name is MOBILE blocks the scan with a toast.
		for (NetworkInfo ni : netInfo) { 
			if (ni.getTypeName().equalsIgnoreCase("MOBILE")) 
				if (ni.isConnected()) 
					haveConnectedMobile = true; 
		}


		if(haveConnectedMobile)	{
			handler.post(new Runnable(){

				@Override
				public void run() {
					Toast.makeText(getBaseContext(), "Turn Off Device's Data Connection to enable Scanning", Toast.LENGTH_SHORT).show();

				}

			});

		}
		else	{
			try {
				// Within an interface the first non-loopback IPv4 address wins. Every other
				// address resets ipClass to the fallback and ipFlag to false, so ipFlag ends true
				// only if some address matched. If no interface lists any address, both keep their
				// values from the previous run.
				List<NetworkInterface> nilist=Collections.list(NetworkInterface.getNetworkInterfaces());
				if(nilist.size()>0)	{
					for(NetworkInterface ni : nilist)	{
						List<InetAddress> ialist=Collections.list(ni.getInetAddresses());
						if(ialist.size()>0)	{
							for(InetAddress address : ialist)	{
								if(!address.isLoopbackAddress()){
									String ipv4=address.getHostAddress();
									if(InetAddressUtils.isIPv4Address(ipv4))	{
										GlobalApp.ipClass=ipv4;
										ipFlag=true;
										break;
									}
								}
								GlobalApp.ipClass="0.0.0.1";
								ipFlag=false;
							}
							// the first interface with an IPv4 address that is not loopback is used
							if(ipFlag)
								break;
						}
					}
				}

				String getIpClass=GlobalApp.ipClass.substring(0,GlobalApp.ipClass.lastIndexOf("."));
				getIpClass=getIpClass.substring(0,getIpClass.lastIndexOf("."));

				GlobalApp.ipRange=Integer.parseInt(getIpClass.substring(0, getIpClass.lastIndexOf(".")));

				// Cutting after the last dot keeps that dot, so appending count yields full
				// addresses such as 192.168.1.7.
				GlobalApp.ipClass=GlobalApp.ipClass.substring(0,GlobalApp.ipClass.lastIndexOf(".")+1);
				
			} catch (SocketException e) 
			{
				e.printStackTrace();
			}
			// ipFlag false means no usable address was found, so the wireless settings dialog is
			// shown instead.
			if(ipFlag)	{
				// bt1 stays disabled until the scan thread's last post re-enables it.
				bt1.setEnabled(false);
				// al is cleared before any probe starts, so the list shows only this scan's finds;
				// the view refreshes when the first batch ends.
				al.clear();
				handler.post(new Runnable(){

					@Override
					public void run() {
						Toast.makeText(getBaseContext(), "Scanning Started", Toast.LENGTH_SHORT).show();

					}

				});
				pd.setCancelable(false);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setTitle("Searching for Servers");
				pd.setIndeterminate(false);
				// Cancel only sets flagCancel on the UI thread; the scan thread sees it after its
				// next probe start.
				pd.setButton(ProgressDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(final DialogInterface dialog, int which) {

						handler.post(new Runnable(){

							@Override
							public void run() {
								flagCancel=true;
								dialog.dismiss();
							}

						});

					}

				});
				pd.show();

				new Thread(new Runnable(){
					// A field rather than a local, so posted runnables can read it. Each post
					// reads p when it runs, so the message shows the latest address started by
					// then.
					int p;

					@Override
					public void run()	{
						try	{
							ServerTest pt[]=new ServerTest[15];
							Thread t[]=new Thread[15];
							int count=1;
							outerLoop:
								for(int k=1;k<=17;k++)	{
									for(int i=0;i<15;i++)	{
										// pt and t are overwritten by each batch only after the
										// previous batch was joined.
										pt[i]=new ServerTest((GlobalApp.ipClass+(count)));
										t[i]=new Thread(pt[i]);
										t[i].start();
										
										p=count;
										handler.post(new Runnable(){

											@Override
											public void run() {
												pd.setMessage("Please Wait...\nCurrently Scanning - "+GlobalApp.ipClass+(p));

											}

										});

										count=count+1;
										Log.d("MYMESSAGE",GlobalApp.ipClass+(count));
										// flagCancel is static, so it is reset here before leaving
										// so the next scan starts uncancelled. The probes already
										// started in this batch are not joined.
										if(flagCancel==true)	{
											flagCancel=false;
											break outerLoop;
										}
									}
									for(int i=0;i<15;i++)	{
										t[i].join();
									}
									handler.post(new Runnable(){

										@Override
										public void run() {
											ma.notifyDataSetChanged();

										}

									});
								}
							// The joins above ran before this post, so every add posted by a
							// joined probe is already queued ahead of this empty check.
							handler.post(new Runnable(){

								@Override
								public void run() {
									if(al.isEmpty())	{
										final AlertDialog d=new AlertDialog.Builder(SearchNetworkNodesActivity.this)
										.setTitle("No Servers Found!!!")
										.setMessage("Is ComDROID Server running on Remote Desktop")
										.setCancelable(false)
										.setPositiveButton("Download Now", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent i=new Intent(Intent.ACTION_VIEW);
												i.setData(Uri.parse(url));	
												startActivity(i);
											}
										})
										.setNeutralButton("Scan Again", new DialogInterface.OnClickListener() {


											@Override
											public void onClick(DialogInterface dialog, int which) {
												quickScan();

											}
										})
										.setNegativeButton("OK", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										})
										.create();
										d.getWindow().getAttributes().windowAnimations=R.style.dialog_animation;
										d.show();
									}

								}
							});
							handler.post(new Runnable(){

								@Override
								public void run() {
									pd.dismiss();
									bt1.setEnabled(true);
									ma.notifyDataSetChanged();
								}

							});
						}
						catch(final Exception ex)	{
							// Any failure, such as an interrupted join, still closes the progress
							// dialog and re-enables the button.
							handler.post(new Runnable(){

								@Override
								public void run() {
									pd.dismiss();
									bt1.setEnabled(true);
									ex.printStackTrace();

								}
							});

						}
					}
				}).start();
			}
			else	{
				handler.post(new Runnable(){

					@Override
					public void run() {
						// Not cancelable; its buttons open the system wireless or Wi-Fi settings.
						final AlertDialog d=new AlertDialog.Builder(SearchNetworkNodesActivity.this)
						.setTitle("Not Connected to a Wireless Network!!!")
						.setMessage("Connect to a Wireless Network or Turn on your device's Hotspot")
						.setCancelable(false)
						.setPositiveButton("Wireless & Network Settings", new DialogInterface.OnClickListener() {


							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent( 
										Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(intent);
							}
						})
						.setNeutralButton("Wifi settings", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent( 
										Settings.ACTION_WIFI_SETTINGS);
								startActivity(intent);
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.create();
						d.getWindow().getAttributes().windowAnimations=R.style.dialog_animation;
						d.show();
					}

				});

			}

		}
	}

	/**
	 * Probes one address. It connects on port 7800 with a 400 ms connect timeout, sends
	 * "checkserver", and expects two lines: the server's name, then "server ok". A match is saved
	 * to Recent from this thread and added to al on the UI thread. A refused or timed-out
	 * connection, or a stream that ends early, lands in the catch, and the address is skipped.
	 */
	class ServerTest implements Runnable	{
		String ip;
		ServerTest(String ip)		{
			this.ip=ip;
		}

		@Override
		public void run() 	{
			try(Socket sock=new Socket()){
				SocketAddress address=new InetSocketAddress(ip, 7800);
				sock.connect(address, 400);
				System.out.println("Client Connected with SERVER");
				DataInputStream dis=new DataInputStream(sock.getInputStream());
				DataOutputStream dos=new DataOutputStream(sock.getOutputStream());
				dos.writeBytes("checkserver\r\n");
				String name=dis.readLine();
				// The name comes first, so a host that sends one line and closes gives a null
				// check line and ends in the catch.
				String checkMessage=dis.readLine();		
				if(checkMessage.equals("server ok"))	{
					recentList(ip, name);
					// Probes run on many threads at once; the list changes on the UI thread only, where it is shown.
					handler.post(new Runnable(){

						@Override
						public void run() {
							al.add(new SearchNodes(name, ip));
							ma.notifyDataSetChanged();
						}

					});
				}
			}
			catch(Exception e)	{
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Works like quickScan, but the range scanned follows the first octet of the device's address.
	 * 192–223 scans the last octet, 128–191 the last two, and 1–126 the last three, with values 1
	 * to 255 in each scanned octet.
	 */
	public void fullScan() 
	{
		boolean haveConnectedMobile=false;
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo netInfo[] = cm.getAllNetworkInfo(); 
		for (NetworkInfo ni : netInfo) { 
			if (ni.getTypeName().equalsIgnoreCase("MOBILE")) 
				if (ni.isConnected()) 
					haveConnectedMobile = true; 
		}

		if(haveConnectedMobile)	{
			handler.post(new Runnable(){

				@Override
				public void run() {
					Toast.makeText(getBaseContext(), "Turn Off Device's Data Connection to enable Scanning", Toast.LENGTH_SHORT).show();

				}

			});

		}
		else	{
			try {
				List<NetworkInterface> nilist=Collections.list(NetworkInterface.getNetworkInterfaces());
				if(nilist.size()>0)	{
					for(NetworkInterface ni : nilist)	{
						List<InetAddress> ialist=Collections.list(ni.getInetAddresses());
						if(ialist.size()>0)	{
							for(InetAddress address : ialist)	{
								if(!address.isLoopbackAddress()){
									String ipv4=address.getHostAddress();
									if(InetAddressUtils.isIPv4Address(ipv4))	{
										GlobalApp.ipClass=ipv4;
										ipFlag=true;
										break;
									}
								}
								GlobalApp.ipClass="0.0.0.1";
								ipFlag=false;
							}
							// the first interface with an IPv4 address that is not loopback is used
							if(ipFlag)
								break;
						}
					}
				}

				String getIpClass=GlobalApp.ipClass.substring(0,GlobalApp.ipClass.lastIndexOf("."));
				getIpClass=getIpClass.substring(0,getIpClass.lastIndexOf("."));

				GlobalApp.ipRange=Integer.parseInt(getIpClass.substring(0, getIpClass.lastIndexOf(".")));
				// These are the classful C, B and A first-octet ranges. For C the prefix is cut
				// exactly as in quickScan.
				if(GlobalApp.ipRange>=192 && GlobalApp.ipRange<=223)	{
					GlobalApp.ipClass=GlobalApp.ipClass.substring(0,GlobalApp.ipClass.lastIndexOf(".")+1);
				}
				else if(GlobalApp.ipRange>=128 && GlobalApp.ipRange<=191)	{
					GlobalApp.ipClass=GlobalApp.ipClass.substring(0,GlobalApp.ipClass.lastIndexOf("."));
					GlobalApp.ipClass=GlobalApp.ipClass.substring(0,GlobalApp.ipClass.lastIndexOf(".")+1);
				}
				else if(GlobalApp.ipRange>=1 && GlobalApp.ipRange<=126)	{
					GlobalApp.ipClass=GlobalApp.ipClass.substring(0, GlobalApp.ipClass.lastIndexOf("."));
					GlobalApp.ipClass=GlobalApp.ipClass.substring(0, GlobalApp.ipClass.lastIndexOf("."));
					GlobalApp.ipClass=GlobalApp.ipClass.substring(0, GlobalApp.ipClass.lastIndexOf(".")+1);
				}
			} catch (SocketException e) 
			{

				e.printStackTrace();
			}
			if(ipFlag)	{
				bt1.setEnabled(false);
				al.clear();
				handler.post(new Runnable(){

					@Override
					public void run() {	
						Toast.makeText(getBaseContext(), "Scanning Started", Toast.LENGTH_SHORT).show();	
					}

				});
				pd.setCancelable(false);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setTitle("Searching for Servers");
				pd.setIndeterminate(false);
				pd.setButton(ProgressDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(final DialogInterface dialog, int which) {

						handler.post(new Runnable(){

							@Override
							public void run() {
								flagCancel=true;
								dialog.dismiss();
							}

						});

					}

				});
				pd.show();

				new Thread(new Runnable(){
					// p, p1 and p2 are the last, middle and first scanned octets shown in the
					// progress message. They are fields so that posted runnables can read them.
					int p,p1,p2;
					@Override
					public void run()	{
						try	{
							ServerTest pt[]=new ServerTest[15];
							Thread t[]=new Thread[15];
							int count=1;
							// A first octet outside these ranges, such as 224 and above, leaves
							// ipClass as the full address. No branch here matches, so the search
							// ends at once with the not-found dialog.
							if(GlobalApp.ipRange>=192 && GlobalApp.ipRange<=223)	{
								outerLoop:
									for(int k=1;k<=17;k++)	{
										for(int i=0;i<15;i++)	{
											pt[i]=new ServerTest((GlobalApp.ipClass+(count)));
											t[i]=new Thread(pt[i]);
											t[i].start();

											p=count;
											handler.post(new Runnable(){

												@Override
												public void run() {	
													pd.setMessage("Please Wait...\nCurrently Scanning - "+GlobalApp.ipClass+(p));

												}

											});
											count=count+1;
											Log.d("MYMESSAGE",GlobalApp.ipClass+(count));
											if(flagCancel==true)	{
												flagCancel=false;
												break outerLoop;
											}
										}
										for(int i=0;i<15;i++)	{
											t[i].join();
										}
										handler.post(new Runnable(){

											@Override
											public void run() {
												ma.notifyDataSetChanged();

											}

										});
									}
							}
							else if(GlobalApp.ipRange>=128 && GlobalApp.ipRange<=191)	{
								outerLoop:
									for(int j=1;j<=255;j++)	{
										// count restarts for every middle octet j, so each j gets
										// the same 17 batches of 15.
										count=1;
										for(int k=1;k<=17;k++)	{
											for(int i=0;i<15;i++)	{
												pt[i]=new ServerTest((GlobalApp.ipClass+(j)+"."+count));
												t[i]=new Thread(pt[i]);
												t[i].start();
												p=count;
												p1=j;
												handler.post(new Runnable(){

													@Override
													public void run() {	
														pd.setMessage("Please Wait...\nCurrently Scanning - "+GlobalApp.ipClass+(p1)+"."+(p));

													}

												});
												count=count+1;
												Log.d("MYMESSAGE",GlobalApp.ipClass+(count));
												if(flagCancel==true)	{
													flagCancel=false;
													break outerLoop;
												}
											}
											for(int i=0;i<15;i++)	{
												t[i].join();
											}
											handler.post(new Runnable(){

												@Override
												public void run() {
													ma.notifyDataSetChanged();

												}

											});
										}
									}

							}
							else if(GlobalApp.ipRange>=1 && GlobalApp.ipRange<=126)	{
								// Up to 255 × 255 × 255 addresses, probed 15 at a time; Cancel is
								// the only early exit.
								outerLoop:
									for(int l=1;l<=255;l++)	{
										for(int j=1;j<=255;j++)	{
											count=1;
											for(int k=1;k<=17;k++)	{
												for(int i=0;i<15;i++)	{
													pt[i]=new ServerTest((GlobalApp.ipClass+(l)+"."+j+"."+count));
													t[i]=new Thread(pt[i]);
													t[i].start();
													p=count;
													p1=j;
													p2=l;
													handler.post(new Runnable(){

														@Override
														public void run() {	
															pd.setMessage("Please Wait...\nCurrently Scanning - "+GlobalApp.ipClass+(p2)+"."+(p1)+"."+(p));

														}

													});
													count=count+1;
													Log.d("MYMESSAGE",GlobalApp.ipClass+(count));
													if(flagCancel==true)	{
														flagCancel=false;
														break outerLoop;
													}
												}
												for(int i=0;i<15;i++)	{
													t[i].join();										
												}
												handler.post(new Runnable(){

													@Override
													public void run() {
														ma.notifyDataSetChanged();

													}

												});
											}
										}
									}
							}

							// As in quickScan, every joined probe has already queued its add
							// before this empty check.
							handler.post(new Runnable(){

								@Override
								public void run() {
									if(al.isEmpty())	{
										final AlertDialog d=new AlertDialog.Builder(SearchNetworkNodesActivity.this).
												setTitle("No Servers Found!!!")
												.setMessage("Is ComDROID Server running on Remote Desktop")
												.setCancelable(false)
												.setPositiveButton("Download Now", new DialogInterface.OnClickListener() 
												{
													@Override
													public void onClick(DialogInterface dialog, int which) 
													{
														Intent i=new Intent(Intent.ACTION_VIEW);
														i.setData(Uri.parse(url));	
														startActivity(i);
													}
												})
												.setNeutralButton("Scan Again", new DialogInterface.OnClickListener() {


													@Override
													public void onClick(DialogInterface dialog, int which) {
														fullScan();

													}
												})
												.setNegativeButton("OK", new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {

													}
												})
												.create();
										d.getWindow().getAttributes().windowAnimations=R.style.dialog_animation;
										d.show();

									}
								}


							});
							handler.post(new Runnable(){

								@Override
								public void run() {
									pd.dismiss();
									bt1.setEnabled(true);
									ma.notifyDataSetChanged();

								}

							});

						}
						catch(final Exception ex)	{
							handler.post(new Runnable(){

								@Override
								public void run() {
									pd.dismiss();
									bt1.setEnabled(true);
									ex.printStackTrace();

								}
							});

						}
					}
				}).start();
			}
			else	{		
				handler.post(new Runnable(){

					@Override
					public void run() {
						final AlertDialog d=new AlertDialog.Builder(SearchNetworkNodesActivity.this).
								setTitle("Not Connected to a Wireless Network!!!")
								.setMessage("Connect to a Wireless Network or Turn on your device's Hotspot")
								.setCancelable(false)
								.setPositiveButton("Wireless & Network Settings", new DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										Intent intent = new Intent( 
												Settings.ACTION_WIRELESS_SETTINGS);
										startActivity(intent);
									}
								})

								.setNeutralButton("Wifi settings", new DialogInterface.OnClickListener() {


									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent( 
												Settings.ACTION_WIFI_SETTINGS);
										startActivity(intent);
									}
								})

								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								})
								.create();
						d.getWindow().getAttributes().windowAnimations=R.style.dialog_animation;
						d.show();
					}
				});

			}

		}

	}

	/**
	 * Probes the one address typed in etSearch. The interface lookup runs as in quickScan, but
	 * only its ipFlag result is used: without a usable IPv4 address the wireless settings dialog
	 * is shown. The typed text is passed to ServerTest unchanged.
	 */
	public void searchManually()  
	{		
		try {
			List<NetworkInterface> nilist=Collections.list(NetworkInterface.getNetworkInterfaces());

			if(nilist.size()>0)	{

				for(NetworkInterface ni : nilist)	{

					List<InetAddress> ialist=Collections.list(ni.getInetAddresses());

					if(ialist.size()>0)	{
						for(InetAddress address : ialist)	{
							if(!address.isLoopbackAddress()){
								String ipv4=address.getHostAddress();
								if(InetAddressUtils.isIPv4Address(ipv4))	{
									GlobalApp.ipClass=ipv4;
									ipFlag=true;
									break;
								}
							}
							GlobalApp.ipClass="0.0.0.1";
							ipFlag=false;
						}
						// the first interface with an IPv4 address that is not loopback is used
						if(ipFlag)
							break;
					}

				}

			}
			String getIpClass=GlobalApp.ipClass.substring(0,GlobalApp.ipClass.lastIndexOf("."));
			getIpClass=getIpClass.substring(0,getIpClass.lastIndexOf("."));

			GlobalApp.ipRange=Integer.parseInt(getIpClass.substring(0, getIpClass.lastIndexOf(".")));

			GlobalApp.ipClass=GlobalApp.ipClass.substring(0,GlobalApp.ipClass.lastIndexOf(".")+1);
		
		} catch (SocketException ex) 
		{

			ex.printStackTrace();
		}
		if(ipFlag)	{
			final String ipSearch=etSearch.getText().toString();
			// Empty input only shows a toast, and al is left as it was.
			if((ipSearch.isEmpty()))	{
				handler.post(new Runnable(){

					@Override
					public void run() {
						Toast.makeText(getBaseContext(), "Enter IP First", Toast.LENGTH_SHORT).show();					
					}

				});

			}
			else	{
				handler.post(new Runnable(){

					@Override
					public void run() {
						Toast.makeText(getBaseContext(), "Searching", Toast.LENGTH_SHORT).show();					
					}

				});

				al.clear();				
				// The probe runs to its end off the UI thread; the list is checked after it.
				new Thread(new Runnable(){
					@Override
					public void run()	{
						// run is called directly, so the probe finishes on this thread before the
						// posts below. The add for a host that answered is therefore queued before
						// the empty check.
						new ServerTest(ipSearch).run();
						handler.post(new Runnable(){

							@Override
							public void run() {
								ma.notifyDataSetChanged();

							}

						});

						handler.post(new Runnable(){

							@Override
							public void run() {
								if(al.isEmpty())	{
									final AlertDialog d=new AlertDialog.Builder(SearchNetworkNodesActivity.this).
											setTitle("No Servers Found!!!")
											.setMessage("Is ComDROID Server running on Remote Desktop")
											.setCancelable(false)
											.setPositiveButton("Download Now", new DialogInterface.OnClickListener() 
											{
												@Override
												public void onClick(DialogInterface dialog, int which) 
												{
													Intent i=new Intent(Intent.ACTION_VIEW);
													i.setData(Uri.parse(url));	
													startActivity(i);
												}
											})
											.setNeutralButton("Scan Again", new DialogInterface.OnClickListener() {


												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Scan Again reads etSearch again, so an edited
													// address is used.
													searchManually();

												}
											})
											.setNegativeButton("OK", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {

												}
											})
											.create();
									d.getWindow().getAttributes().windowAnimations=R.style.dialog_animation;
									d.show();

								}
							}


						});
					}
				}).start();

			}

		}
		else	{
			handler.post(new Runnable(){

				@Override
				public void run() {
					final AlertDialog d=new AlertDialog.Builder(SearchNetworkNodesActivity.this).
							setTitle("Not Connected to a Wireless Network!!!")
							.setMessage("Connect to a Wireless Network or Turn on your device's Hotspot")
							.setCancelable(false)
							.setPositiveButton("Wireless & Network Settings", new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									Intent intent = new Intent( 
											Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(intent);
								}
							})

							.setNeutralButton("Wifi settings", new DialogInterface.OnClickListener() {


								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent( 
											Settings.ACTION_WIFI_SETTINGS);
									startActivity(intent);
								}
							})

							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							})

							.create();
					d.getWindow().getAttributes().windowAnimations=R.style.dialog_animation;
					d.show();
				}
			});

		}

	}

	/**
	 * Empties Recent first so that it ends up holding only this search's finds. The search is
	 * chosen by bt1's text, which the spinner sets; the manual search also hides the keyboard.
	 */
	public void Scanning(View v)	{	
		str="delete from recent;";
		db.execSQL(str);
		Log.d("My11","old recent deleted");


		if(bt1.getText().equals("Quick Search"))
			quickScan();	
		else if(bt1.getText().equals("Full Search"))	{
			fullScan();		
		}
		else if(bt1.getText().equals("Search"))	{
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			searchManually();	
		}


	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onBackPressed() 
	{

		// A second press within 2000 ms cancels the notification with id GlobalApp.nid, then exits
		// the normal way.
		if(backPressFlag==true)	
		{
			NotificationManager nm=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(GlobalApp.nid);
			super.onBackPressed();	
		}
		else
		{
			backPressFlag = true;
			Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

			// A new Handler on the UI thread clears the flag after 2000 ms, which closes the exit
			// window.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					backPressFlag=false;

				}
			}, 2000);

		}
	}
}
