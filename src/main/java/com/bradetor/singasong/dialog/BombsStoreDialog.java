/*
 * Shows a store of three fixed bomb packs bought with coins. A hard-coded JSON list is parsed into
 * maps. A custom binder styles each row's text and gives each row's buy button an image and a
 * click listener chosen by its pack index. If the player cannot afford a pack, a click opens the
 * coins store. Otherwise the click logs the purchase, takes the coins, adds the bombs and plays a
 * sound. The window is fixed at 280 by 282 dp and offset vertically by −40 dp.
 */
package com.bradetor.singasong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.Player;
import com.bradetor.singasong.R;
import com.bradetor.singasong.service.CommonGameService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FlurryUtil;
import com.bradetor.singasong.util.FontManager;
import com.bradetor.singasong.util.ScaleButton;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class BombsStoreDialog extends Dialog
{
	private Context context;
	
	public BombsStoreDialog(Context context)
	{
		super(context, R.style.CommonDialog);
		this.context	= context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view	= LayoutInflater.from(context).inflate(R.layout.dialog_bombs_store, null);
		setContentView(view);
		
		{
			final ListView listView	= (ListView)findViewById(R.id.ListView);
			// Disabling the list turns off row selection; buying goes through the button listeners
			// set in the binder.
			listView.setEnabled(false);
			
			// Gson reads in lenient mode here, so single-quoted JSON is accepted. Each entry pairs
			// the pack size shown in the Bombs view with a button index that the binder maps to a
			// price.
			String bombs_store_list_str	= "[" +
										  "{'bombs':'10','button':'0'}," +
										  "{'bombs':'20','button':'1'}," +
										  "{'bombs':'50','button':'2'}" +
										  "]";
			Type type	= new TypeToken<ArrayList<HashMap<String, String>>>()
							{}.getType();
			ArrayList<HashMap<String, String>> bombs_store_list	= CommonUtil.gson.fromJson(bombs_store_list_str, type);
			SimpleAdapter simpleAdapter	= new SimpleAdapter(context,
														bombs_store_list,
														R.layout.inner_bomb_store,
														new String[]{"bombs", "button"},
														new int[]{R.id.Bombs, R.id.Button});
			// Returning true tells SimpleAdapter the view has been bound here; returning false
			// lets its default binding run, which is how the Bombs text is filled after its
			// typeface is set.
			simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder()
			{
				public boolean setViewValue(View view, Object data, String textRepresentation)
				{
					if (view instanceof TextView)
					{
						((TextView)view).setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
						if (view.getId() == R.id.CoinsBorder)
						{
							CommonUtil.setBorder(((TextView)view), 5);
						}
					}
					
					if (view.getId() == R.id.Button)
					{
						// The index selects price and pack: 0 costs 400 coins for 10 bombs, 1
						// costs 720 for 20, and 2 costs 1600 for 50.
						if (data.equals("0"))
						{
							((ScaleButton)view).setSrc(R.drawable.bombs_400);
							
							view.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									// The test is strict, so exactly 400 coins is enough to buy;
									// with fewer, nothing is charged and the coins store opens on
									// the same context.
									if (Player.getCoins() < 400)
									{
										new CoinsStoreDialog(context).show();
									}
									else
									{
										FlurryUtil.Store("Bombs", 0);
										// Coins are taken by passing a negative delta; bombs are
										// added with a positive one.
										CommonGameService.updateProperty("coins", -400);
										CommonGameService.updateProperty("bombs", 10);
	
										MyApplication.soundPlayer.play(R.raw.get_bombs);
									}
								}
							});
						}
						else if (data.equals("1"))
						{
							((ScaleButton)view).setSrc(R.drawable.bombs_720);
							
							view.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									if (Player.getCoins() < 720)
									{
										new CoinsStoreDialog(context).show();
									}
									else
									{
										FlurryUtil.Store("Bombs", 1);
										CommonGameService.updateProperty("coins", -720);
										CommonGameService.updateProperty("bombs", 20);
	
										MyApplication.soundPlayer.play(R.raw.get_bombs);
									}
								}
							});
						}
						else if (data.equals("2"))
						{
							((ScaleButton)view).setSrc(R.drawable.bombs_1600);
							
							view.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									if (Player.getCoins() < 1600)
									{
										new CoinsStoreDialog(context).show();
									}
									else
									{
										FlurryUtil.Store("Bombs", 2);
										CommonGameService.updateProperty("coins", -1600);
										CommonGameService.updateProperty("bombs", 50);
	
										MyApplication.soundPlayer.play(R.raw.get_bombs);
									}
								}
							});
						}
						// This returns true for any Button view, so a button with an index outside
						// 0 to 2 gets no image and no listener.
						return true;
					}

					return false;
				}
			});
			listView.setAdapter(simpleAdapter);
		}
		
		{
			View Close	= findViewById(R.id.Close);
			Close.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// cancel() runs any registered cancel listener as the dialog closes.
					BombsStoreDialog.this.cancel();
					BombsStoreDialog.this.dismiss();
				}
			});
		}
		
		{
			Window dialogWindow	= getWindow();
			WindowManager.LayoutParams lp	= dialogWindow.getAttributes();
			// Shifts the window by −40 dp on the y axis and fixes its size at 280 by 282 dp,
			// whatever size the inflated layout has.
			lp.y	-= CommonUtil.dp2px(40);
			lp.height	= CommonUtil.dp2px(282);
			lp.width	= CommonUtil.dp2px(280);
			dialogWindow.setAttributes(lp);
		}
	}
}
