// Stand-in for the Google Mobile Ads SDK (ads are not served to this app; see README): an ad
// request with its targeting.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * What an ad request asks for; the stand-in keeps it and never sends it anywhere.
 */
public final class AdRequest {

    /** The answer for a request no ad fills. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private final List<String> keywords;
    private final int gender;
    private final Date birthday;

    AdRequest(Builder b) {
        keywords = Collections.unmodifiableList(new ArrayList<String>(b.keywords));
        gender = b.gender;
        birthday = b.birthday;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public int getGender() {
        return gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    /** Builds a request. */
    public static final class Builder {
        final List<String> keywords = new ArrayList<String>();
        int gender = GENDER_UNKNOWN;
        Date birthday;
        boolean childDirected;

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
