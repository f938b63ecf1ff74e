/*
 * Shows the coins store: six fixed packs parsed from hard-coded JSON. Each row shows the coin
 * count twice, once plain and once with a border, plus an ad-free badge and a price button. The
 * binder styles the text and shows or hides the badge. It also sets each button's image from its
 * price key and wires the button to send message 0 to 5 to the host activity's billHandler.
 * Because of this, the context must be a DoodleGame, or the cast throws ClassCastException on
 * click. The window is fixed at 280 by 430 dp and offset vertically by −15 dp.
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

import com.bradetor.singasong.DoodleGame;
import com.bradetor.singasong.R;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FontManager;
import com.bradetor.singasong.util.ScaleButton;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class CoinsStoreDialog extends Dialog
{
	private Context context;
	private ListView listView;
	
	public CoinsStoreDialog(Context context)
	{
		super(context, R.style.CommonDialog);
		this.context	= context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view	= LayoutInflater.from(context).inflate(R.layout.dialog_coins_store, null);
		setContentView(view);
		
		{
			listView	= (ListView)findViewById(R.id.ListView);
			listView.setEnabled(false);
			
			// In each entry, ad_free controls the badge and coins is the text shown. The price
			// value is both passed to getDrawableId for the button image and used to choose which
			// message the button sends.
			String coins_store_list_str	= "[" +
										  "{'ad_free':'false', 'coins':'X 500', 'price':'coin_store_1'}," +
										  "{'ad_free':'true', 'coins':'X 1300', 'price':'coin_store_2'}," +
										  "{'ad_free':'true', 'coins':'X 3000', 'price':'coin_store_3'}," +
										  "{'ad_free':'true', 'coins':'X 6500', 'price':'coin_store_4'}," +
										  "{'ad_free':'true', 'coins':'X 17000', 'price':'coin_store_5'}," +
										  "{'ad_free':'true', 'coins':'X 35000', 'price':'coin_store_6'}" +
										  "]";
			Type type	= new TypeToken<ArrayList<HashMap<String, String>>>()
							{}.getType();
			ArrayList<HashMap<String, String>> coins_store_list	= CommonUtil.gson.fromJson(coins_store_list_str, type);
			SimpleAdapter simpleAdapter	= new SimpleAdapter(context,
														coins_store_list,
														R.layout.inner_coin_store,
														new String[]{"ad_free", "coins", "coins", "price"},
														new int[]{R.id.AdFree, R.id.Coins, R.id.CoinsBorder, R.id.Price});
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
					
					// "true" shows the badge; any other value hides it with GONE, so it takes no
					// space in the row.
					if (view.getId() == R.id.AdFree)
					{
						if (data.equals("true"))
						{
							view.setVisibility(View.VISIBLE);
						}
						else
						{
							view.setVisibility(View.GONE);
						}
					}
					
					if (view instanceof ScaleButton)
					{
						((ScaleButton)view).setSrc(CommonUtil.getDrawableId(data.toString()));
						// Key coin_store_N sends message N−1; for example, coin_store_3 sends 2.
						if (data.equals("coin_store_1"))
						{
							view.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									((DoodleGame)context).billHandler.sendEmptyMessage(0);
								}
							});
						}
						else if (data.equals("coin_store_2"))
						{
							view.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									((DoodleGame)context).billHandler.sendEmptyMessage(1);
								}
							});
						}
						else if (data.equals("coin_store_3"))
						{
							view.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									((DoodleGame)context).billHandler.sendEmptyMessage(2);
								}
							});
						}
						else if (data.equals("coin_store_4"))
						{
							view.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									((DoodleGame)context).billHandler.sendEmptyMessage(3);
								}
							});
						}
						else if (data.equals("coin_store_5"))
						{
							view.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									((DoodleGame)context).billHandler.sendEmptyMessage(4);
								}
							});
						}
						else if (data.equals("coin_store_6"))
						{
							view.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									((DoodleGame)context).billHandler.sendEmptyMessage(5);
								}
							});
						}
						// Returning true skips default binding for every button; a key not listed
						// here leaves its button with an image but no listener.
						return true;
					}

					// Every other view, AdFree included, then gets SimpleAdapter's default
					// binding, which fills the coin texts such as "X 1300".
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
					CoinsStoreDialog.this.cancel();
					CoinsStoreDialog.this.dismiss();
				}
			});
		}
		
		{
			Window dialogWindow	= getWindow();
			WindowManager.LayoutParams lp	= dialogWindow.getAttributes();
			// Shifts the window by −15 dp on the y axis and fixes its size at 280 by 430 dp.
			lp.y	-= CommonUtil.dp2px(15);
			lp.height	= CommonUtil.dp2px(430);
			lp.width	= CommonUtil.dp2px(280);
			dialogWindow.setAttributes(lp);
		}
	}
}
