/*
 * Data holder for a notice read from remote configuration, passed between Android components as a
 * Parcelable. A notice has an id and a raw type string. It also has up to three nested Parcelable
 * payloads: a web detail (title, button label and URL), a caution (title and message) and a single
 * image URL. getType maps the raw string onto the RemoteConfigNoticeType enum. Each writeToParcel
 * writes its fields in the same order that the matching Parcel constructor reads them.
 */
package jp.co.solnevan.shiftboard.firebase.rc.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RemoteConfigNotice implements Parcelable {
    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel. It delegates
     * to the protected Parcel constructor.
     */
    public static final Creator<RemoteConfigNotice> CREATOR = new Creator<RemoteConfigNotice>() {
        @Override
        public RemoteConfigNotice createFromParcel(Parcel parcel) {
            return new RemoteConfigNotice(parcel);
        }

        @Override
        public RemoteConfigNotice[] newArray(int i) {
            return new RemoteConfigNotice[i];
        }
    };
    /**
     * No setters are shown, so these fields get values only from the Parcel constructor or from
     * outside this class. Any of them may be null, as after the no-argument constructor.
     */
    private Caution caution;
    private String id;
    private SingleImage singleImage;
    private String type;
    private WebDetail webDetail;

    public static class WebDetail implements Parcelable {
        private String buttonLabel;
        public static final Creator<WebDetail> CREATOR = new Creator<WebDetail>() {
            @Override
            public WebDetail createFromParcel(Parcel parcel) {
                return new WebDetail(parcel);
            }

            @Override
            public WebDetail[] newArray(int i) {
                return new WebDetail[i];
            }
        };
        private String title;
        private String url;

        @Override
        public int describeContents() {
            return 0;
        }

        public String getButtonLabel() {
            return this.buttonLabel;
        }

        public String getTitle() {
            return this.title;
        }

        public String getUrl() {
            return this.url;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Parcel strings carry no field names. The order buttonLabel, title, url must
            // therefore match the read order in the constructor below, or the values land in the
            // wrong fields.
            parcel.writeString(this.buttonLabel);
            parcel.writeString(this.title);
            parcel.writeString(this.url);
        }

        protected WebDetail(Parcel parcel) {
            this.buttonLabel = parcel.readString();
            this.title = parcel.readString();
            this.url = parcel.readString();
        }
    }

    public static class Caution implements Parcelable {
        public static final Creator<Caution> CREATOR = new Creator<Caution>() {
            @Override
            public Caution createFromParcel(Parcel parcel) {
                return new Caution(parcel);
            }

            @Override
            public Caution[] newArray(int i) {
                return new Caution[i];
            }
        };
        private String message;
        private String title;

        @Override
        public int describeContents() {
            return 0;
        }

        public String getMessage() {
            return this.message;
        }

        public String getTitle() {
            return this.title;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Title is written before message to match the constructor. Changing the order on only
            // one side would swap the two values.
            parcel.writeString(this.title);
            parcel.writeString(this.message);
        }

        protected Caution(Parcel parcel) {
            this.title = parcel.readString();
            this.message = parcel.readString();
        }
    }

    public static class SingleImage implements Parcelable {
        public static final Creator<SingleImage> CREATOR = new Creator<SingleImage>() {
            @Override
            public SingleImage createFromParcel(Parcel parcel) {
                return new SingleImage(parcel);
            }

            @Override
            public SingleImage[] newArray(int i) {
                return new SingleImage[i];
            }
        };
        private String imageUrl;

        @Override
        public int describeContents() {
            return 0;
        }

        public String getImageUrl() {
            return this.imageUrl;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.imageUrl);
        }

        protected SingleImage(Parcel parcel) {
            this.imageUrl = parcel.readString();
        }
    }

    /**
     * Each constant holds the raw string that getType compares against. NONE is the fallback
     * result rather than a value that getType matches.
     */
    public enum RemoteConfigNoticeType {
        NONE(""),
        CAUTION("caution"),
        SINGLE_IMAGE("singleImage"),
        FACEBOOK_ONLY_CAUTION("facebookOnlyCaution");

        private String type;

        private RemoteConfigNoticeType(String str) {
            this.type = str;
        }
    }

    /**
     * Leaves every field null. getType then returns NONE, because TextUtils.equals returns false
     * when comparing null with a non-null string.
     */
    public RemoteConfigNotice() {
    }

    public Caution getCaution() {
        return this.caution;
    }

    public String getId() {
        return this.id;
    }

    public SingleImage getSingleImage() {
        return this.singleImage;
    }

    // Unknown type strings map to NONE
    public RemoteConfigNoticeType getType() {
        // TextUtils.equals accepts null, so a missing type string falls through to NONE instead of
        // throwing.
        if (TextUtils.equals(this.type, RemoteConfigNoticeType.CAUTION.type)) {
            return RemoteConfigNoticeType.CAUTION;
        }
        if (TextUtils.equals(this.type, RemoteConfigNoticeType.SINGLE_IMAGE.type)) {
            return RemoteConfigNoticeType.SINGLE_IMAGE;
        }
        if (TextUtils.equals(this.type, RemoteConfigNoticeType.FACEBOOK_ONLY_CAUTION.type)) {
            return RemoteConfigNoticeType.FACEBOOK_ONLY_CAUTION;
        }
        return RemoteConfigNoticeType.NONE;
    }

    public WebDetail getWebDetail() {
        return this.webDetail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(this.type);
        // writeParcelable records each nested object's class name before its data and writes a
        // null marker for an absent object, so missing payloads come back as null.
        parcel.writeParcelable(this.webDetail, i);
        parcel.writeParcelable(this.caution, i);
        parcel.writeParcelable(this.singleImage, i);
    }

    protected RemoteConfigNotice(Parcel parcel) {
        this.id = parcel.readString();
        this.type = parcel.readString();
        // The class loader lets readParcelable resolve the nested class. The read order id, type,
        // webDetail, caution, singleImage mirrors writeToParcel.
        this.webDetail = (WebDetail) parcel.readParcelable(WebDetail.class.getClassLoader());
        this.caution = (Caution) parcel.readParcelable(Caution.class.getClassLoader());
        this.singleImage = (SingleImage) parcel.readParcelable(SingleImage.class.getClassLoader());
    }
}
