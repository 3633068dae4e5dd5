/*
 * Shows the details of a membership card in a fragment. On activity creation it takes the card
 * from the shared network manager singleton. If that is empty it restores the card from shared
 * preferences, and it fills in the card's company the same way. It then starts a details request,
 * passing itself as the request callback. On success it draws the card view, copies jumper and
 * company fields into the text boxes and hides the loading indicator. The group details activity's
 * update callback fills the fields again from the singleton's card. The text boxes are looked up
 * only in onActivityCreated, so populatePremiumDetails needs that to have run first.
 */
package com.meldetor.jumpsite;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.helpers.CommonUtils;
import com.meldetor.jumpsite.lenovo.R;
import com.meldetor.jumpsite.models.PremiumCompany;

@SuppressLint("ValidFragment")
public class CardDetailsFragment extends Fragment implements URLRequestCallback, GroupDetailsActivity.GroupDetailsUpdateCallback {
    /**
     * Card whose details are shown. It is set through create or setCard before the fragment is
     * attached, and is otherwise taken from the shared card in onActivityCreated.
     */
    private MembershipCard mCard;
    
    public void setCard(MembershipCard card){
        mCard = card;
    }
    
    public MembershipCard getCard(){
        return mCard;
    }
    
    /**
     * Create card details page fragment for given card.
     */
    public static CardDetailsFragment create(MembershipCard card){
        // The card goes into a plain field rather than the arguments bundle. A fragment recreated
        // by the framework therefore starts with a null card and falls back to the shared one.
        CardDetailsFragment f = new CardDetailsFragment();
        f.setCard(card);
        return f;
    }
    
    
    protected EditText etMembershipNumber;
    protected EditText etFullName;
    protected EditText etEmail;
    protected EditText etCompany;
    protected EditText etPosition;
    protected EditText etAddress;
    protected EditText etWebsite;
    protected EditText etMobile1;
    protected EditText etMobile2;
    protected EditText etLandline;
    
    protected View    loadingIndicator;
    protected View    cardViewPlaceholder;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// The in-memory card comes first. A card restored from preferences is written back to the
    	// singleton so that later reads, such as onGroupDetailsUpdate, find it.
    	MembershipCard card =  AppNetworkManager.INSTANCE.getCard();
    	if(card == null) {
    		card = CommonUtils.INSTANCE.getCardInfoFromSharedPreferences(getActivity(), "cardInfo");
    		AppNetworkManager.INSTANCE.setCard(card);
    	}
    	if(card != null) {
    		// The cast needs the company to be a PremiumCompany; any other subtype throws
    		// ClassCastException.
    		PremiumCompany company = (PremiumCompany) card.getCompany();
    		if(company == null) {
    			company = CommonUtils.INSTANCE.getCompanyInfoFromSharedPreferences(getActivity(), "companyInfo");
    			card.setCompany(company);
    		}
    	}
        View rootLayout = getView().findViewById(R.id.cardDetailsRootLayout);
        if(rootLayout != null){
            // The indicator is created only when the root layout is found.
            loadingIndicator = AppUtils.sharedInstance.setUpInitialLoadingIndicator(rootLayout, R.id.cardDetailsLoading, "Loading", "");
        }
        
        // A card passed in through create takes precedence over the shared or stored card.
        if(getCard() == null ){
            setCard(card);
        }
        
        // The result arrives in onRequestSuccess or onRequestFailure, which fill the fields and
        // hide the indicator.
        AppNetworkManager.INSTANCE.getMyMembershipCardDetails(this, getCard());
        
        etMembershipNumber = (EditText) getView().findViewById(R.id.etMembershipNumber);
        // Apart from the membership number, the fields are looked up through the activity, so they
        // are found anywhere in the activity's view hierarchy, not only inside this fragment.
        etFullName         = (EditText) getActivity().findViewById(R.id.etFullName);
        etEmail            = (EditText) getActivity().findViewById(R.id.etEmail);
        etCompany          = (EditText) getActivity().findViewById(R.id.etCompany);
        etPosition         = (EditText) getActivity().findViewById(R.id.etPosition);
        etAddress          = (EditText) getActivity().findViewById(R.id.etAddress);
        etLandline            = (EditText) getActivity().findViewById(R.id.etLandline);
        etMobile1          = (EditText) getActivity().findViewById(R.id.etMobile1);
        etMobile2          = (EditText) getActivity().findViewById(R.id.etMobile2);
        etWebsite          = (EditText) getActivity().findViewById(R.id.etWebsite);
        
        cardViewPlaceholder = (ViewGroup) getActivity().findViewById(R.id.cardDetailsCardPlaceholder);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When there is no container, no view is inflated.
        if (container == null) {
            return null;
        }
        
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_card_details, container, false);
        return view;
    }
    
    /**
     * Fields are written only when the card, its company and its jumper are all non-null;
     * otherwise they keep their current text. The landline comes from the company contact and the
     * position from the card subtitle.
     */
    public void populatePremiumDetails(MembershipCard card){
        if(card != null){
            PremiumCompany company = (PremiumCompany)card.getCompany();
            Jumper jumper          = card.getJumper();
            if(company != null && jumper != null){
                etFullName.setText(jumper.getFullName());
                etEmail.setText(jumper.getEmail());
                etCompany.setText(company.getName());
                etLandline.setText(company.getContact());
                etAddress.setText(company.getAddress());
                etMembershipNumber.setText(card.getMembershipNumber());
                etPosition.setText(card.getSubtitle());
                etMobile1.setText(card.getMobileNumber1());
                etMobile2.setText(card.getMobileNumber2());
                etWebsite.setText(card.getWebsite());
            }
        }
    }

    @Override
    public void onRequestStart(Object info, String message, URLRequest request) {
    }

    @Override
    public void onRequestSuccess(Object info, String message) {
        User user = AppNetworkManager.INSTANCE.getUser();
        // The guard skips drawing when the fragment is detached or data is missing. The current
        // user's avatar is copied onto the card's jumper before the view is inflated, and the card
        // is then stored back into the singleton.
        if(getActivity() != null && mCard != null && mCard.getJumper() != null && user != null  && cardViewPlaceholder != null){
            mCard.getJumper().setAvatar(user.getAvatar());
            AppUtils.sharedInstance.inflateMembershipCardViewWithData(mCard, getActivity(), (ViewGroup)cardViewPlaceholder);
            populatePremiumDetails(mCard);
            AppNetworkManager.INSTANCE.setCard(mCard);
        }
        // The indicator is hidden whether or not the guard passed.
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onRequestFailure(Object info, String message) {
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onGroupDetailsUpdate() {
    	// Reads the singleton's card rather than mCard, so fields reflect whatever the group
    	// details screen last stored.
    	MembershipCard card =  AppNetworkManager.INSTANCE.getCard();
    	if(getActivity() != null && card != null) {
    		populatePremiumDetails(card);
    		Log.v("UDPATE CARD DETAILS FRAGMENT","Card details info are being updated.");
    	}
    }
}
