/*
 * Shows the company name, description, avatar, cover and site address for the user's membership
 * card and its default group. onCreate gathers the card, company and group from the in-memory
 * AppNetworkManager, falling back to JSON kept in shared preferences, and closes the screen if any
 * of the three is missing. It draws those cached values at once and then requests fresh card
 * details. In onRequestSuccess a card result is saved and leads to a request for the default
 * group. A group result is saved, the update callbacks are told, and the view is redrawn, so the
 * two results must come in that order.
 */
package com.meldetor.jumpsite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.helpers.PhotoViewerDialogFragment;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.helpers.CommonUtils;
import com.meldetor.jumpsite.lenovo.R;
import com.meldetor.jumpsite.models.PremiumCompany;

import java.util.ArrayList;

public class GroupDetailsActivity extends FragmentActivity implements URLRequestCallback {

	public static interface GroupDetailsUpdateCallback {
		public void onGroupDetailsUpdate();
	}

	/**
	 * Taken from the "groupDetailsUpdateCallback" notification; either may be null, and both are
	 * fired only after a new group has been saved.
	 */
	private GroupDetailsUpdateCallback updateCallbackForHomeFeed;
	private GroupDetailsUpdateCallback updateCallbackForCardDetails;
	private Group group;
	private MembershipCard card;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_group_details_2);
			
			AppNetworkManager nmJumpsite = AppNetworkManager.INSTANCE;
			
			Notification note = NotificationCenter.INSTANCE.pull("groupDetailsUpdateCallback");
			if (note != null) {
				this.updateCallbackForHomeFeed = (GroupDetailsUpdateCallback)note.getData("updateCallbackForHomeFeed");
				this.updateCallbackForCardDetails = (GroupDetailsUpdateCallback)note.getData("updateCallbackForCardDetails");
				// The entry is removed after reading, so a later onCreate gets callbacks only if
				// they are posted again.
				NotificationCenter.INSTANCE.remove("groupDetailsUpdateCallback");
			}
			
			MembershipCard nmCard = nmJumpsite.getCard();
			
			if (nmCard == null) {
				nmCard = CommonUtils.INSTANCE.getCardInfoFromSharedPreferences(this, "cardInfo");
			}
			
			PremiumCompany nmCompany = CommonUtils.INSTANCE.getCompanyInfoFromSharedPreferences(this, "companyInfo");
			Group nmDefaultGroup = AppNetworkManager.INSTANCE.getGroup();
			// A group loaded from preferences is written back to the singleton, so later readers
			// of getGroup see it without reparsing.
			if (nmDefaultGroup == null) {
				nmDefaultGroup = CommonUtils.INSTANCE.getDefaultGroupFromSharedPreferences(this, "groupInfo");
				AppNetworkManager.INSTANCE.setGroup(nmDefaultGroup);
			}
			
			// Card, company and group are all required, because populateDetails reads the group's
			// images and URL and the card's company.
			if ((nmCard != null) && (nmCompany != null) && (nmDefaultGroup != null)) {
				// The company is kept under a separate preference key, so it is attached to the
				// card here before the card is cached.
				nmCard.setCompany(nmCompany);
				nmJumpsite.setCard(nmCard);
				this.card = nmCard;
				this.group = nmDefaultGroup;
				this.populateDetails(this.card);
				// The reply arrives in onRequestSuccess as a MembershipCard.
				com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.getMyMembershipCardDetails(this, this.card);
			}
			else this.finish();
	}
	
	/**
	 * Does nothing if the card or its company is null. Images and the URL come from this.group,
	 * and only the name and description come from the card.
	 */
	public void populateDetails(MembershipCard card) {
		if ((card != null) && (card.getCompany() != null)) {
			ImageView ivAvatar = (ImageView)this.findViewById(R.id.new_cover_avatar);
			ImageView ivCover = (ImageView)this.findViewById(R.id.new_cover_banner);
			TextView tvName = (TextView)this.findViewById(R.id.new_cover_name);
			TextView tvURL = (TextView)this.findViewById(R.id.new_cover_url);
			EditText etCompanyDescription = (EditText)this.findViewById(R.id.company_description);
			
			// The shared image loader is created on first use.
			if (GroupJumpApplication.getImageLoader() == null){
				GroupJumpApplication.setImageLoader(this.getApplicationContext());
			}
			GroupJumpApplication.getImageLoader().displayImage(this.group.getAvatar(),ivAvatar,AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			GroupJumpApplication.getImageLoader().displayImage(this.group.getCover(),ivCover,AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			
			tvName.setText(card.getCompany().getName());
			etCompanyDescription.setText(card.getCompany().getDescription());
			// The group's URL is shown with a fixed suffix appended.
			tvURL.setText(this.group.getUrl() + ".sites.example");
			
			ivCover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> attachmentOriginalPaths = new ArrayList<String>(1);
					ArrayList<String> attachmentThumbnailPaths = new ArrayList<String>(1);
					
					attachmentOriginalPaths.add(GroupDetailsActivity.this.group.getCover());
					attachmentThumbnailPaths.add(GroupDetailsActivity.this.group.getCover());
					
					DialogFragment dialog = PhotoViewerDialogFragment.createInstance(attachmentOriginalPaths, attachmentThumbnailPaths, 0);
						dialog.show(GroupDetailsActivity.this.getSupportFragmentManager(),"coverPhotoViewer");
				}
			});
		}
	}
	
	@Override
	public void onRequestStart(Object info, String identifier,
			URLRequest urlRequest) {
	}

	/**
	 * Results are told apart by exact runtime class (getClass ==), so a subclass of MembershipCard
	 * or Group falls through unhandled.
	 */
	@Override
	public void onRequestSuccess(Object info, String identifier) {
		AppNetworkManager nmJumpsite = AppNetworkManager.INSTANCE;
		SharedPreferences preferences = this.getSharedPreferences("com.meldetor.jumpsite", MODE_PRIVATE);
		
		if (info != null) {
			if (info.getClass() == MembershipCard.class) {
				MembershipCard resultInfo = (MembershipCard)info;
				
				if (resultInfo != null) {
					Gson gson = new Gson();
					String jsonCardInfo = gson.toJson(resultInfo);
					if (jsonCardInfo != null) {
						// Saved under the same "cardInfo" and "companyInfo" keys that onCreate
						// reads back, so the next launch can start from them.
						preferences.edit().putString("cardInfo", jsonCardInfo).commit();
						
						if (resultInfo.getCompany() != null) {
							String jsonCompanyInfo = gson.toJson(resultInfo.getCompany());
							if (jsonCompanyInfo != null) {
								preferences.edit().putString("companyInfo", jsonCompanyInfo).commit();
								
								// The card is cached and the group requested only when the card
								// carries a company, which chains the group request after the card
								// result.
								nmJumpsite.setCard(resultInfo);
								this.card = resultInfo;
								AppNetworkManager.INSTANCE.getDefaultGroup(this, resultInfo.getId());
							}
						}
					}
				}
			}
			else if (info.getClass() == Group.class) {
				Group aGroup = (Group)info;
				
				Gson gson = new Gson();
				String jsonGroupInfo = gson.toJson(aGroup);
				if (jsonGroupInfo != null) {
					if (!TextUtils.isEmpty(jsonGroupInfo)) {
						preferences.edit().putString("groupInfo", jsonGroupInfo).commit();
						this.group = aGroup;
						nmJumpsite.setGroup(aGroup);
						// Callers are notified before this screen redraws; populateDetails then
						// uses the card from the earlier card result or from onCreate.
						if (this.updateCallbackForHomeFeed != null) this.updateCallbackForHomeFeed.onGroupDetailsUpdate();
						if (this.updateCallbackForCardDetails != null) this.updateCallbackForCardDetails.onGroupDetailsUpdate();
						this.populateDetails(this.card);
					}
				}
			}
		}
	}

	/**
	 * Failures are ignored, so the screen keeps showing the cached details.
	 */
	@Override
	public void onRequestFailure(Object error, String message) {
		
	}
}
