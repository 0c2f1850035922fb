/*
 * Shows one shop item, picked by the "internalId" intent extra, and lets the player buy it and,
 * for game-related items, equip or unequip it. onCreate looks the item up in the ShopItemsAdapter
 * and picks a button layout by comparing the id with TOTAL_GAME_RELATED_SHOPITEMS. It then fills
 * the views: applyValues and its two status helpers redraw game-related items, while
 * applyVirtualShopItemValues raises and shows the owned count of the others. A purchase runs
 * through buyItem, which asks ShopDataManager.isBuyable, takes coins from the game bank, updates
 * the item, refreshes the shop's coin view and reports to achievements.
 */
package com.zalveren.mwbb.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.mwbb.R;
import com.zalveren.mwbb.data.DataException;
import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.scoreloop.MWBBScoreloopManager;
import com.zalveren.mwbb.scoreloop.ShopDataEvent;
import com.zalveren.mwbb.utils.ErrorHandler;
import com.zalveren.mwbb.utils.TextUtils;

public class MWBBShopItemActivity extends MWBBActivity implements View.OnClickListener{
	
	/**
	 * Clone of the launching intent, returned with RESULT_OK so the caller gets its own extras,
	 * such as internalId, back.
	 */
	private Intent resultIntent;

	private Toast noCoins;
	private Toast boughtSuccessful;

	private int internalId;
	private ShopItem shopItem;
	/**
	 * Decided once in onCreate; it picks the inflated button layout, whether equipButton is looked
	 * up, and which redraw path a purchase takes.
	 */
	private boolean gameRelatedShopItem = false;

	private Button buyButton;
	/**
	 * Only looked up for game-related items and stays null otherwise, so applyOwnedStatus and
	 * applyEquipedStatus must only run for those items.
	 */
	private Button equipButton;

	private TextView shopItemName;
	private TextView shopItemStatus;
	private ImageView shopItemIcon;
	private TextView shopItemDesc;
	private ImageView shopItemIconEquipedStatus;
	private ImageView shopItemIconOwnedStatus;
	private TextView shopItemIconValidity;

	private ShopItemsAdapter shopItemsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopitemlayout);
        
        try {
			// A DataException here ends the application; any other exception is swallowed and
			// leaves shopItemsAdapter null.
			shopItemsAdapter = ShopItemsAdapter.getInstance(getMWBBData().getShopData());
        } catch (DataException e1) {
			ErrorHandler.handleException(e1);
			ErrorHandler.terminateApplication(this);
        } catch (Exception e) {
        }

        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
        	// Without extras, internalId stays 0 and shopItem stays null.
        	internalId = extras.getInt("internalId");
        	shopItem = shopItemsAdapter.getItem(internalId);
        }
        
        shopItemName = (TextView) findViewById(R.id.shopItemName);
        shopItemStatus = (TextView) findViewById(R.id.shopItemOwnStatus);
        shopItemDesc = (TextView) findViewById(R.id.shopItemDesc);

        // Ids below TOTAL_GAME_RELATED_SHOPITEMS get the layout with an equip button; an id equal
        // to that constant or above gets the virtual-item layout.
        if(internalId<ShopItemsAdapter.TOTAL_GAME_RELATED_SHOPITEMS) {
        	gameRelatedShopItem = true;
        	ViewGroup buttonsViewGroup = (ViewGroup) findViewById(R.id.buttonsContainer);
            // Inflated with the container as parent but not attached, so layout params come from
            // the container; the group is then added explicitly.
            final ViewGroup buttonsGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.shopitemgamerelatedbuttons, buttonsViewGroup, false);
            buttonsViewGroup.addView(buttonsGroup);
        }
        else {
        	gameRelatedShopItem = false;
        	ViewGroup buttonsViewGroup = (ViewGroup) findViewById(R.id.buttonsContainer);
            final ViewGroup buttonsGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.shopitemvirtualbuttons, buttonsViewGroup, false);
            buttonsViewGroup.addView(buttonsGroup);
            try {
            	// Virtual items show their price in the status line, which is made visible;
            	// game-related items show it on the buy button instead.
            	shopItemStatus.setText("Price : $"+shopItem.getBuyPrice());
            } catch (DataException e) {
    			ErrorHandler.handleException(e);
    			ErrorHandler.terminateApplication(this);
            } catch (Exception e) {
            }
            shopItemStatus.setVisibility(View.VISIBLE);
        }
        
        Button cancelButton = (Button) findViewById(R.id.cancel_shopitem);
        cancelButton.setOnClickListener(this);

        // Searched after the inflated button group is attached, so ids from that group can be
        // found.
        buyButton = (Button) findViewById(R.id.shopdialog_buy);
        buyButton.setOnClickListener(new BuyButtonListener());
        if(gameRelatedShopItem) {
            equipButton = (Button) findViewById(R.id.shopdialog_equip);
            equipButton.setOnClickListener(new EquipButtonListener());
        }
        
        shopItemIcon = (ImageView)findViewById(R.id.shopItemIcon);
        shopItemIconEquipedStatus = (ImageView)findViewById(R.id.shopitemIcon_status_equiped);
        shopItemIconOwnedStatus = (ImageView)findViewById(R.id.shopitemIcon_status_owned);
        shopItemIconValidity = (TextView)findViewById(R.id.shopitem_status_validity);
        try {
            // applyValues needs buyButton and equipButton, so it runs only after both are found.
            // Virtual items show an owned-count badge only when the count is positive, e.g. 3
            // shows "3" while 0 hides it.
            if(gameRelatedShopItem)
            	applyValues(shopItem);
            else {
        		shopItemName.setText(shopItem.getName());
        		shopItemIcon.setImageResource(shopItem.getIconResId(MWBBShopItemActivity.this));
        		int ownedCount = shopItem.getCurrentOwned(getMWBBData());
        		shopItemDesc.setText("You own "+ownedCount+" "+shopItem.getName()+"(s)\n"+shopItem.getDescription());
        		if(ownedCount>0) {
        			shopItemIconValidity.setText(String.valueOf(ownedCount));
        			shopItemIconValidity.setVisibility(View.VISIBLE);
        		}
        		else {
        			shopItemIconValidity.setText("");
        			shopItemIconValidity.setVisibility(View.GONE);
        		}
            }
        } catch (DataException e) {
			ErrorHandler.handleException(e);
			ErrorHandler.terminateApplication(this);
        } catch (Exception e) {
        }
        
        TextUtils.applyGameScreenFont(this, (ViewGroup) this.findViewById(R.id.shopitemdialog_container));
        
        // The result is set once here; later purchases or equip changes do not alter it.
        resultIntent = (Intent) getIntent().clone();
        setResult(RESULT_OK, resultIntent);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel_shopitem:
			// The sound needs both the sound-effects setting and globalAudio on; a new player is
			// created per click and released through the inherited listeners.
			if (getGameSettingsData().isSoundEffectsOn() && globalAudio){
				try {
					MediaPlayer buttonClickedSound = MediaPlayer.create(this, R.raw.buttonclick);
					buttonClickedSound.start();
					buttonClickedSound.setOnCompletionListener(completeListener);
					buttonClickedSound.setOnErrorListener(errorListener);
				}
				catch (IllegalStateException e){
					ErrorHandler.handleException(e);
				}
				catch (Exception e){
					ErrorHandler.handleException(e);
				}
			}
			// The activity closes whether or not the sound could play.
			closeDialog();
			break;
		}
	}

	private void closeDialog() {
		this.finish();
	}

	private void applyVirtualShopItemValues(ShopItem shopItem) throws DataException {
		// Runs after a purchase of a virtual item: the stored count grows by one, is written back,
		// redrawn and submitted with the item's Scoreloop id. Example: owning 2, a purchase stores
		// and shows 3.
		int ownedCount = shopItem.getCurrentOwned(getMWBBData()) + 1;
		shopItem.setCurrentOwned(getMWBBData(),ownedCount);
		shopItemDesc.setText("You own "+ownedCount+" "+shopItem.getName()+"(s)\n"+shopItem.getDescription());
		if(ownedCount>0) {
			shopItemIconValidity.setText(String.valueOf(ownedCount));
			shopItemIconValidity.setVisibility(View.VISIBLE);
		}
		else {
			shopItemIconValidity.setText("");
			shopItemIconValidity.setVisibility(View.GONE);
		}
		MWBBScoreloopManager.submitShopItemsToScoreloop(ownedCount,shopItem.getScoreloopId());
	}

	/**
	 * Redraws every view of a game-related item from its current state; called on create, after
	 * each equip toggle and after a purchase.
	 */
	private void applyValues(ShopItem shopItem) throws DataException {
		shopItemName.setText(shopItem.getName());
		shopItemDesc.setText(shopItem.getDescription());
		shopItemIcon.setImageResource(shopItem.getIconResId(MWBBShopItemActivity.this));

		buyButton.setText("Buy: $"+String.valueOf(shopItem.getBuyPrice()));
		applyOwnedStatus(shopItem);
		applyEquipedStatus(shopItem);

		// With validity above 0 but no games left, the status line keeps whatever text and
		// visibility it already had.
		int validity = shopItem.getValidity();
		if(validity>0) {
			int gamesLeft = shopItem.getGamesLeft(); 
			if(gamesLeft>0) {
				shopItemStatus.setText("Games Left: "+gamesLeft);
				shopItemStatus.setVisibility(View.VISIBLE);
			}
		}
		else {
			shopItemStatus.setText("");
			shopItemStatus.setVisibility(View.GONE);
		}
		// The count badge is always hidden for game-related items.
		shopItemIconValidity.setText("");
		shopItemIconValidity.setVisibility(View.GONE);
	}

	private void applyOwnedStatus(ShopItem shopItem) throws DataException {
		// Owned items get equip enabled and buy disabled, so they cannot be bought again until
		// ShopDataManager.useShopItem drops their games left to 0 and marks them not owned.
		switch (shopItem.getOwnedStatus()) {
			case NOT_OWNED:{
				equipButton.setEnabled(false);
				buyButton.setEnabled(true);
				shopItemIconOwnedStatus.setVisibility(View.INVISIBLE);
			}
			break;
			case OWNED:{
				equipButton.setEnabled(true);
				buyButton.setEnabled(false);
				shopItemIconOwnedStatus.setImageResource(R.drawable.shop_item_bought);
				shopItemIconOwnedStatus.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	private void applyEquipedStatus(ShopItem shopItem) throws DataException {
		// The equip button label toggles between equip and unequip and carries the item as its
		// tag; the equipped badge shows only when equipped.
		switch (shopItem.getEquipedStatus()) {
			case NOT_EQUIPED:{
				equipButton.setTag(shopItem);
				equipButton.setText(R.string.shop_button_lable_equip);
				shopItemIconEquipedStatus.setVisibility(View.INVISIBLE);
			}
			break;
			case EQUIPED:{
				equipButton.setTag(shopItem);
				equipButton.setText(R.string.shop_button_lable_unequip);
				shopItemIconEquipedStatus.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Flips the equipped status, which ShopDataManager's eval methods check, and redraws; only
	 * equipping plays a sound. DataException is reported, other exceptions are ignored.
	 */
	private class EquipButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v){
			try {
				switch (shopItem.getEquipedStatus()) {
					case NOT_EQUIPED:{
						shopItem.setEquipedStatus(ShopItem.EquipedStatus.EQUIPED);
						applyValues(shopItem);
						if (getGameSettingsData().isSoundEffectsOn() && globalAudio){
							try {
								MediaPlayer equipSound = MediaPlayer.create(MWBBShopItemActivity.this, R.raw.equip);
								equipSound.start();
								equipSound.setOnCompletionListener(completeListener);
								equipSound.setOnErrorListener(errorListener);
							}
							catch (IllegalStateException e){
								ErrorHandler.handleException(e);
							}
							catch (Exception e){
								ErrorHandler.handleException(e);
							}
						}
					}
					break;
					case EQUIPED:{
						shopItem.setEquipedStatus(ShopItem.EquipedStatus.NOT_EQUIPED);
						applyValues(shopItem);
					}
					break;
				}
			} catch (DataException e) {
				ErrorHandler.handleException(e);
			} catch (Exception e){}
		}
	}
	/**
	 * The click sound also plays when buyItem refuses the purchase, since refusal returns
	 * normally; only an exception from buyItem skips the sound.
	 */
	private class BuyButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v){
			try {
				buyItem();
				if (getGameSettingsData().isSoundEffectsOn() && globalAudio){
					MediaPlayer buttonClickedSound = MediaPlayer.create(MWBBShopItemActivity.this, R.raw.buttonclick);
					buttonClickedSound.start();
					buttonClickedSound.setOnCompletionListener(completeListener);
					buttonClickedSound.setOnErrorListener(errorListener);
				}
			}
			catch (IllegalStateException e){
				ErrorHandler.handleException(e);
			}
			catch (Exception e){
				ErrorHandler.handleException(e);
			}
		}
	}

	/**
	 * Used for virtual items only; it reads the balance after removeCoins, so the message shows
	 * the coins left. OK just dismisses the dialog.
	 */
	void showPurchaseSuccessfulDialog() throws DataException {
 
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
            alertDialogBuilder.setTitle("Purchase Successful");
 
            alertDialogBuilder
                    .setMessage("You have just spent $"+shopItem.getBuyPrice()+" to buy a "+shopItem.getName()+". You are left with $"+getGameBank().getCoins()+".")
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                        	dialog.cancel();
                        }
                  });
 
                AlertDialog purchaseSuccessfulAlert = alertDialogBuilder.create();
 
                purchaseSuccessfulAlert.show();
    }

        private void buyItem() throws DataException {
            // With showToast true, isBuyable shows its own toast when refusing the level-up item,
            // e.g. when achieved levels plus one reach the levels available; nothing else happens
            // then.
            if(ShopDataManager.isBuyable(shopItem, this, true)) {
                int buyPrice = shopItem.getBuyPrice();

                // Example: price 50 with 120 coins removes 50, and the message says $70 are left.
                if (getGameBank().hasCoins(buyPrice)) {
                    getGameBank().removeCoins(buyPrice);
                    if(gameRelatedShopItem) {
                    	boughtSuccessful = Toast.makeText(this,"You have just spent $"+shopItem.getBuyPrice()+" to buy a "+shopItem.getName()+". You are left with $"+getGameBank().getCoins()+".",Toast.LENGTH_SHORT);
                    	boughtSuccessful.show();
                    }
                    else
                    	showPurchaseSuccessfulDialog();
                    // Marked owned for both kinds of item, after the message is shown.
                    shopItem.setOwnedStatus(ShopItem.OwnedStatus.OWNED);
                    if(gameRelatedShopItem) {
            			// Validity extends the remaining games, e.g. validity 5 with 2 games left
            			// gives 7; an item with validity 0 has no game count to extend.
            			int validity = shopItem.getValidity();
            			if(validity>0) {
            				int gamesLeft = shopItem.getGamesLeft(); 
            				shopItem.setGamesLeft(gamesLeft+validity);
            			}
            			applyValues(shopItem);
                    }
                    else
                    	applyVirtualShopItemValues(shopItem);

                    // The shop screen's static coin view is updated directly so the new balance
                    // shows there.
                    MWBBShopActivity.coinsViewStatic.setText(String.valueOf(getGameBank().getCoins()));
    				// The event flags a purchase so achievements can be updated against the
    				// current bank.
    				ShopDataEvent shopDataEvent = new ShopDataEvent();
    				shopDataEvent.setItemBought(true);
    		    	// Update Achievements
    				MWBBScoreloopManager.updateAchievements(shopDataEvent, getGameBank());
                }
                else {
                	// Not enough coins: a centered toast is shown and nothing else changes.
                	noCoins = Toast.makeText(this,"Not Enough Coins to Buy!",Toast.LENGTH_SHORT);
                	noCoins.setGravity(Gravity.CENTER, 0, 0);
                	noCoins.show();
                }
            }
        }

}
