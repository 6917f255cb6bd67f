package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;

/**
 * A link shown on the login page (FAQ, contact by mail, phone or text message, web page). Its
 * type and target come from its URI, e.g. "mailto:help@example.org" is Mail with target
 * "help@example.org".
 */
public class LoginFeature {

    public enum AppUriType {
        FAQ,
        Mail,
        Phone,
        SMS,
        Web
    }

    private String name;
    private String uri;
    private transient IImageDataSource icon;

    public LoginFeature(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public IImageDataSource getIcon() {
        return icon;
    }

    /**
     * The icon's drawable, or null when the icon is not a local drawable.
     */
    public Drawable getIcon(Context context) {
        return icon instanceof LocalImageDataSource ? ((LocalImageDataSource) icon).getDrawable() : null;
    }

    public void setIcon(IImageDataSource icon) {
        this.icon = icon;
    }

    /**
     * By the URI's scheme: faq, mailto, tel, sms / smsto; anything else is Web.
     */
    public AppUriType getAppUriType() {
        switch (getScheme()) {
            case "faq":
                return AppUriType.FAQ;
            case "mailto":
                return AppUriType.Mail;
            case "tel":
                return AppUriType.Phone;
            case "sms":
            case "smsto":
                return AppUriType.SMS;
            default:
                return AppUriType.Web;
        }
    }

    /**
     * The address or number after the scheme, without a query ("sms:5551234?body=x" gives "5551234").
     */
    public String getNativeAppUriTarget() {
        String target = uri.substring(uri.indexOf(':') + 1);
        int query = target.indexOf('?');
        return query < 0 ? target : target.substring(0, query);
    }

    private String getScheme() {
        int colon = uri == null ? -1 : uri.indexOf(':');
        return colon < 0 ? "" : uri.substring(0, colon).toLowerCase();
    }
}
