package com.renlevik.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.OthersProfile;
import com.velbetro.sayhi.R;

import java.util.List;

/**
 * The field rows (label, value) of the older profile screen: the first labels until the details are
 * shown, every label after. Values follow the order of the labels the screen builds.
 */
public class ProfileFieldAdapter extends BaseAdapter {

    private final Activity activity;
    private final Buddy buddy;
    private final boolean fromList;
    private List<String> labels;
    private OthersProfile profile;

    public ProfileFieldAdapter(Activity activity, List<String> labels, Buddy buddy, boolean fromList) {
        this.activity = activity;
        this.labels = labels;
        this.buddy = buddy;
        this.fromList = fromList;
    }

    public void setProfile(OthersProfile profile, boolean details) {
        this.profile = profile;
        notifyDataSetChanged();
    }

    public void showDetails(List<String> allLabels, OthersProfile profile) {
        this.labels = allLabels;
        setProfile(profile, true);
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The value of row i; "" until the profile has arrived. */
    String value(int i) {
        if (i == 0) {
            return buddy.getUserId();
        }
        final OthersProfile p = profile;
        if (p == null) {
            return "";
        }
        final Activity a = activity;
        switch (i) {
            case 1: return Buddy.getGenderLabel(a, p.getIndex());
            case 2: return String.valueOf(p.getGroupRank());
            case 3: return p.getAgeLabel();
            case 4: return p.getAstroSign(a);
            case 5: return p.getDescription();
            case 6: return p.getAnnualIncome(a);
            case 7: return p.getJob();
            case 8: return p.getCountry();
            case 9: return p.getBloodType(a);
            case 10: return p.getHeight(a);
            case 11: return p.getBodyType(a);
            case 12: return p.getFashionStyle();
            case 13: return p.getCharacter();
            case 14: return p.getHobby();
            case 15: return p.getResidence();
            case 16: return p.getEthnicity(a);
            case 17: return p.getHairColor(a);
            case 18: return p.getEyeColor(a);
            case 19: return p.getMaritalStatus(a);
            case 20: return p.getChildren(a);
            case 21: return p.getSmoking(a);
            case 22: return p.getDrinking(a);
            case 23: return p.getDiet(a);
            case 24: return p.getAcademic(a);
            default: return p.getSchool();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View v = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) v.findViewById(android.R.id.text1)).setText(labels.get(position));
        final String value = value(position);
        ((TextView) v.findViewById(android.R.id.text2)).setText(
                value == null || value.length() == 0 ? activity.getString(R.string.not_set) : value);
        return v;
    }
}
