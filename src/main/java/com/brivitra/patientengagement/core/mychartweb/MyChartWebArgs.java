/*
 * Parcelable carrier of a user context, an optional patient context, a page link and optional
 * upsell ids, handed to MyChartWebViewFragment inside its arguments Bundle; getUrl turns the link
 * into a full address against the organization's base URL.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import java.net.URI;
import java.util.List;

/**
 * Names a web page of the user's organization: link is resolved against its server URL.
 */
public class MyChartWebArgs implements Parcelable {
    private final UserContext userContext;
    private final PatientContext patientContext;
    private final String link;
    private final List upsellIds;

    public MyChartWebArgs(UserContext userContext, @Nullable PatientContext patientContext, String link, @Nullable List upsellIds) {
        this.userContext = userContext;
        this.patientContext = patientContext;
        this.link = link;
        this.upsellIds = upsellIds;
    }

    private MyChartWebArgs(Parcel in) {
        // Reads the fields back in exactly the order writeToParcel writes them; reordering either
        // side would cast the wrong value and fail.
        this((UserContext) in.readSerializable(), (PatientContext) in.readSerializable(), in.readString(), in.readArrayList(MyChartWebArgs.class.getClassLoader()));
    }

    public String getUrl() {
        return URI.create(userContext.getOrganization().getUrl()).resolve(link).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both contexts go through Java serialization, so their organization and user must be
        // serializable too.
        dest.writeSerializable(userContext);
        dest.writeSerializable(patientContext);
        dest.writeString(link);
        dest.writeList(upsellIds);
    }

    public static final Creator<MyChartWebArgs> CREATOR = new Creator<MyChartWebArgs>() {
        @Override
        public MyChartWebArgs createFromParcel(Parcel in) {
            return new MyChartWebArgs(in);
        }

        @Override
        public MyChartWebArgs[] newArray(int size) {
            return new MyChartWebArgs[size];
        }
    };
}
