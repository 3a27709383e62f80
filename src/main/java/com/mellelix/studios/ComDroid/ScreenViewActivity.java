/*
 * Shows a remote computer's screen and sends it mouse, keyboard, zoom and shutdown commands. Each
 * command goes out on its own background connection through CommandClient. A "Send Screen Size"
 * command whose reply is "Screen Size" resizes the image view by the zoom factor and starts a new
 * ImageRecievingClient. That receiver streams frames from a second port into the view until
 * GlobalApp.isImageReceiving is cleared or a newer receiver replaces it. onResume requests the
 * size, which restarts streaming, and onPause clears the flag. While GlobalApp.flagMonitor is set,
 * touches, right click, the home button, the keyboard toggle and the info screen are ignored.
 */
package com.mellelix.studios.ComDroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Of the keyboard callbacks only onPress acts; it forwards each pressed key code to the computer.
 */
public class ScreenViewActivity extends ActionBarActivity implements
		KeyboardView.OnKeyboardActionListener 
{

	Keyboard keyboard;
	DrawerLayout dl;
	ActionBarDrawerToggle mDrawerToggle;
	MyAdapter ma;
	/**
	 * The drawer click handler depends on this order: 0 opens the remote explorer, 1 the local
	 * explorer, and anything else asks to shut down.
	 */
	ArrayList<ListItem> al = new ArrayList<ListItem>();
	ListView lv;
	Handler handler;
	ImageView imv1;
	/**
	 * Position of the last single-finger touch in image view pixels. Right click reuses it, so
	 * before any touch it sends 0 0.
	 */
	int x1, y1;
	/**
	 * Static, so the zoom outlives this activity instance and onResume can restore the seekbar.
	 * onDestroy resets it to 1 and sends that to the computer.
	 */
	static int zoom = 1;
	/**
	 * True while the drawer is taken to be closed. The home button, the drawer listener and the
	 * visibility toggles keep it in step.
	 */
	boolean flag = true;
	SeekBar sb1;
	Dialog dialog;
	/**
	 * The frame receiver now running. One that a newer receiver has replaced ends after its frame.
	 */
	ImageRecievingClient imageClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_view);
		lv = (ListView) findViewById(R.id.lv1);
		dl = (DrawerLayout) findViewById(R.id.drawer_layout);
		sb1 = (SeekBar) findViewById(R.id.sb1);
		al.add(new ListItem(R.drawable.remotenew, "Remote Explorer"));
		al.add(new ListItem(R.drawable.localnew, "Local Explorer"));
		al.add(new ListItem(R.drawable.shutdownnew, "Shutdown"));
		ma = new MyAdapter();
		lv.setAdapter(ma);

		sb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				// Progress starts at 0, so zoom is progress plus one; for example, progress 2
				// gives a 3x view. The size request that follows gets a reply that resizes the
				// view by the new zoom and restarts streaming.
				zoom = progress + 1;
				CommandClient cl = new CommandClient("Sending Zoom Size-"
						+ zoom);
				Thread t7 = new Thread(cl);
				t7.start();
				cl = new CommandClient("Send Screen Size");
				t7 = new Thread(cl);
				t7.start();
				Log.d("MY1", "Zoom Size sent " + zoom);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any position past 1 is treated as the shutdown entry.
				if (position == 0) {
					Intent it = new Intent(getBaseContext(),
							RemoteFileExplorer.class);
					startActivity(it);
				} else if (position == 1) {
					Intent it = new Intent(getBaseContext(),
							LocalFileExplorer.class);
					startActivity(it);
				} else {
					// "shutdown" is sent only after YES is pressed; the dialog cannot be dismissed
					// any other way.
					AlertDialog d = new AlertDialog.Builder(
							ScreenViewActivity.this)
							.setTitle("Confirmation")
							.setMessage(
									"Are you sure to shutdown remote device ?")
							.setCancelable(false)
							.setPositiveButton("YES",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											new Thread(new CommandClient(
													"shutdown")).start();
											Toast.makeText(getBaseContext(),
													"Shutting Down ",
													Toast.LENGTH_LONG).show();
										}
									})
							.setNegativeButton("NO", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
					d.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
					d.show();
				}
			}
		});
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#A86308"));
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.drawable.ic_launcher);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().show();
		// The address comes from the launching intent and is stored globally because every command
		// and frame connection reads it from there. It is set here, before onResume sends the
		// first size request.
		GlobalApp.ipAddress = getIntent().getStringExtra("ip");
		getSupportActionBar().setTitle("Currently Viewing - " + GlobalApp.serverName + "(" + GlobalApp.ipAddress + ")");
		mDrawerToggle = new ActionBarDrawerToggle(this, dl, R.drawable.ic_drawer, R.string.app_name, R.string.app_name) 
		{
			@Override
			public void onDrawerClosed(View view) 
			{
				super.onDrawerClosed(view);
				getSupportActionBar().setTitle("closed");
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getSupportActionBar().setTitle("open");
			}
		};
		// Opening the drawer hides the keyboard and seekbar so they do not sit over it; closing
		// only records the state.
		dl.setDrawerListener(new DrawerLayout.DrawerListener() 
		{
			@Override
			public void onDrawerStateChanged(int newState) 
			{

			}
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) 
			{

			}
			@Override
			public void onDrawerOpened(View drawerView) 
			{
				flag = false;
				KeyboardView keyboardView = (KeyboardView) findViewById(R.id.keyboardView);
				SeekBar seekBar = (SeekBar) findViewById(R.id.sb1);
				int visibility = keyboardView.getVisibility();
				int visibility1 = seekBar.getVisibility();
				// A GONE view falls through both switches untouched.
				switch (visibility) 
				{
				case View.VISIBLE:
					keyboardView.setVisibility(View.INVISIBLE);
					break;
				case View.INVISIBLE:
					break;
				}
				switch (visibility1) 
				{
				case View.VISIBLE:
					seekBar.setVisibility(View.INVISIBLE);
					break;
				case View.INVISIBLE:
					break;
				}
			}
			@Override
			public void onDrawerClosed(View drawerView) 
			{
				flag = true;
			}

		});
		KeyboardView keyboardView = (KeyboardView) findViewById(R.id.keyboardView);
		keyboard = new Keyboard(this, R.xml.qwertynew);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(this);
		imv1 = (ImageView) findViewById(R.id.imv1);
		handler = new Handler();
		imv1.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				int action = event.getAction();
				switch (action & MotionEvent.ACTION_MASK) {
				// Casting truncates the coordinates; for example, a tap at (120.7, 45.2) sends
				// "mouseclick 120 45".
				case MotionEvent.ACTION_DOWN:
					if (GlobalApp.flagMonitor == false) 
					{
						x1 = (int) event.getX(0);
						y1 = (int) event.getY(0);
						Thread t = new Thread(new CommandClient("mouseclick "
								+ x1 + " " + y1));
						t.start();
					}
					break;
				// Only exactly two pointers count as a double click.
				case MotionEvent.ACTION_POINTER_DOWN:
					// a second finger touching down sends a double click
					if (GlobalApp.flagMonitor == false) 
					{
						int count = event.getPointerCount();
						// The position sent is the first finger's, the one held on the icon, not
						// the second tap's.
						int x = (int) event.getX(0);
						int y = (int) event.getY(0);
						if (count == 2)
							new Thread(
									new CommandClient("doubleclick " + x
											+ " " + y)).start();
					}
					break;
				}
				return true;
			}
		});
		imv1.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				return false;
			}
		});
	}

	/**
	 * syncState runs after state restore so the drawer indicator matches whether the drawer is
	 * open.
	 */
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// The toggle must see configuration changes to redraw its indicator.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_screen_view, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button opens or closes the drawer by flag rather than by asking the drawer
			// its state.
			if (GlobalApp.flagMonitor == false) 
			{
				if (flag) 
				{
					dl.openDrawer(lv);
					flag = false;
				} 
				else 
				{
					dl.closeDrawers();
					flag = true;
				}
			}
			break;
		case R.id.toggle_keyboard:
			if (GlobalApp.flagMonitor == false)
				toggleKeyboardVisibility();
			break;
		case R.id.toggle_seekbar:
			toggleSeekbarVisibility();
			break;
			
		case R.id.right_click:
			if (GlobalApp.flagMonitor == false)
			{
				// The right click goes to the position of the most recent single-finger touch.
				new Thread(new CommandClient("Right Click*" + x1 + "*" + y1)).start();
			}
			break;
			
		case R.id.info:
			if (GlobalApp.flagMonitor == false)
			{
				Intent it = new Intent(getBaseContext(), InfoDialog.class);
				startActivity(it);
			}
			break;
			
		// Monitor mode flips the checked state of the menu item and the global switch together.
		case R.id.monitor:
			if (GlobalApp.flagMonitor == false)
			{
				item.setChecked(true);
				GlobalApp.flagMonitor = true;
			} 
			else
			{
				item.setChecked(false);
				GlobalApp.flagMonitor = false;
			}
			break;
		}

		// The toggle still sees the item when not monitoring, but its answer is ignored and every
		// item reports as handled.
		if (GlobalApp.flagMonitor == false && mDrawerToggle.onOptionsItemSelected(item)) 
		{

		}
		return true;
	}

	public void toggleKeyboardVisibility() 
	{
		KeyboardView keyboardView = (KeyboardView) findViewById(R.id.keyboardView);
		int visibility = keyboardView.getVisibility();
		// GONE is treated like INVISIBLE, so either state shows the keyboard.
		switch (visibility) 
		{
		case View.VISIBLE:
			keyboardView.setVisibility(View.INVISIBLE);
			break;
		case View.INVISIBLE:
		case View.GONE:
			// If the drawer is open it is closed first so it does not cover the keyboard.
			if (!flag)
				dl.closeDrawer(lv);
			keyboardView.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void toggleSeekbarVisibility() 
	{
		int visibility = sb1.getVisibility();
		switch (visibility) 
		{
		case View.VISIBLE:
			sb1.setVisibility(View.INVISIBLE);
			break;
		case View.INVISIBLE:
		case View.GONE:
			// As with the keyboard, an open drawer is closed before the seekbar is shown.
			if (!flag)
				dl.closeDrawer(lv);
			sb1.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) 
	{

	}

	@Override
	public void onPress(int val) 
	{
		// Codes come from the qwertynew keyboard definition. Each press opens a new connection,
		// and monitor mode does not stop it.
		Thread t = new Thread(new CommandClient("keypress " + val));
		t.start();
	}

	protected void onResume() 
	{
		super.onResume();
		if (dl != null) 
		{
			dl.closeDrawer(lv);
		}

		// Restoring the seekbar changes its progress from the default, which fires its listener
		// and resends the zoom and a size request. Both branches also ask for the size, so
		// streaming always restarts on resume.
		if (zoom > 1) 
		{
			sb1.setProgress(zoom - 1);
			Thread t = new Thread(new CommandClient("Send Screen Size"));
			t.start();
		} 
		else 
		{
			Thread t = new Thread(new CommandClient("Send Screen Size"));
			t.start();
		}
	}

	protected void onDestroy() 
	{
		super.onDestroy();
		// Resetting the zoom to 1 and telling the computer leaves it sending unscaled frames to
		// the next session.
		zoom = 1;
		Thread t = new Thread(new CommandClient("Sending Zoom Size-" + zoom));
		t.start();
	}

	protected void onPause() 
	{
		super.onPause();
		// Clearing the flag makes the frame loop stop after its current frame. onResume's size
		// request sets it again once the computer replies.
		GlobalApp.isImageReceiving = false;
	}

	@Override
	public void swipeLeft() {

	}

	@Override
	public void swipeRight() {

	}

	@Override
	public void swipeUp() {

	}

	@Override
	public void swipeDown() {

	}

	@Override
	public void onRelease(int primaryCode) {

	}

	@Override
	public void onText(CharSequence text) 
	{

	}

	class CommandClient implements Runnable 
	{
		/**
		 * Sent as a single CRLF-terminated line; for example, "keypress 65".
		 */
		String Command;

		CommandClient(String cmd) {
			Command = cmd;
		}

		@Override
		public void run() 
		{
			// Each command opens its own connection, closed once it is done. Only a "Screen Size"
			// reply is acted on, and it is followed by width and height as ints.
			try (Socket sock = new Socket(GlobalApp.ipAddress, 7800))
			{
				DataInputStream dis = new DataInputStream(sock.getInputStream());
				DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
				dos.writeBytes(Command + '\r' + '\n');
				dos.flush();
				String s = dis.readLine();
				// Any other reply is ignored, and nothing further is read.
				if (s.equals("Screen Size")) 
				{
					final int width = dis.readInt();
					final int height = dis.readInt();
					// The view work is posted to the main thread through the handler created in
					// onCreate, since views can only be changed there.
					handler.post(new Runnable() 
					{
						@Override
						public void run() 
						{
							// The view is sized to the screen times the zoom; for example, 640 by
							// 360 at zoom 2 becomes 1280 by 720.
							imv1.setLayoutParams(new LinearLayout.LayoutParams(width* zoom, height * zoom));
							
							GlobalApp.isImageReceiving = true;
							// Storing the new receiver before starting it makes any older receiver
							// see imageClient != this and leave its loop after its current frame.
							imageClient = new ImageRecievingClient();
							Thread t = new Thread(imageClient);
							t.start();
						}
					});
				}
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
	}

	class ImageRecievingClient implements Runnable 
	{
		@Override
		public void run() 
		{
			// One connection carries every frame: an 8-byte length, the image bytes, then a
			// "File Received" line back. It is closed when the loop ends.
			try (Socket sock = new Socket(GlobalApp.ipAddress, 7700))
			{
				// Both conditions are checked only between frames, so a stop takes effect once the
				// frame being read is complete.
				while (GlobalApp.isImageReceiving && imageClient == this) 
				{
					DataInputStream dis = new DataInputStream(sock.getInputStream());
					DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
					long filesize = dis.readLong();
					// Sizes are limited to the int range because the byte array and the read
					// lengths are ints.
					if (filesize < 0 || filesize > Integer.MAX_VALUE)
					{
						throw new IOException("Invalid image size: " + filesize);
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte b[] = new byte[8192];
					long count = 0;
					while (count < filesize) 
					{
						// Each read asks for no more than what remains, so the next frame's length
						// is never consumed; for example, a 10000-byte frame reads up to 8192
						// bytes, then at most 1808.
						int r = dis.read(b, 0, (int) Math.min(b.length, filesize - count));
						if (r < 0)
						{
							throw new EOFException();
						}
						baos.write(b, 0, r);
						count = count + r;
					}
					byte buffer[] = baos.toByteArray();
					final Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0,
							buffer.length);
					handler.post(new Runnable() 
					{
						@Override
						public void run() 
						{
							imv1.setImageBitmap(bmp);
						}
					});
					dos.writeBytes("File Received" + '\r' + '\n');
					dos.flush();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the drawer rows from al by position, inflating a new row on each call.
	 */
	class MyAdapter extends BaseAdapter 
	{

		@Override
		public int getCount() 
		{
			return al.size();
		}

		@Override
		public Object getItem(int i) 
		{
			return al.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.single_list_item_for_drawer_menu, parent, false);
			TextView tv1 = (TextView) v.findViewById(R.id.tv1);
			ImageView iv1 = (ImageView) v.findViewById(R.id.iv1);
			tv1.setText(al.get(i).label);
			iv1.setImageResource(al.get(i).iconId);
			return v;
		}
	}

	/**
	 * Pairs a drawable resource id with its label for one drawer row.
	 */
	class ListItem 
	{
		String label;
		int iconId;

		public ListItem(int iconId, String label) 
		{
			this.label = label;
			this.iconId = iconId;
		}
	}
}
