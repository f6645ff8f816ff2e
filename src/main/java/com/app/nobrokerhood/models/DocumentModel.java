/*
 * Describes a document entry: its name, size, local Uri or remote file URL, type, id, upload
 * state, party id, an optional validity window and nested entries in childrens. The Parcel methods
 * carry ten fields in a fixed order. childrens and docType are not written, so a copy read from a
 * Parcel has an empty childrens list from the initializer and a null docType. validFrom and
 * validTo are boxed Longs that may be null, and each travels behind a one-byte presence flag.
 */
package com.app.nobrokerhood.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DocumentModel implements Parcelable {

    private String name;
    private long size;
    /**
     * Starts as an empty list, not null, unless setChildrens passes null.
     */
    private List<DocumentModel> childrens = new ArrayList<>();
    private Uri uri;
    private String fileUrl;
    private DocumentTypeModel docType;
    private String documentId;
    /**
     * Defaults to 0 and is written as a plain int.
     */
    private int uploading = 0;
    private boolean isAddNewFlatButtonEnable;
    private String partyId;
    private Long validFrom;
    private Long validTo;

    public DocumentModel() {
    }

    public void setUploading(int uploading) {
        this.uploading = uploading;
    }

    public int getUploading() {
        return uploading;
    }

    public void setDocType(DocumentTypeModel docType) {
        this.docType = docType;
    }

    public DocumentTypeModel getDocType() {
        return docType;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setChildrens(List<DocumentModel> childrens) {
        this.childrens = childrens;
    }

    public List<DocumentModel> getChildrens() {
        return childrens;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public boolean isAddNewFlatButtonEnable() {
        return isAddNewFlatButtonEnable;
    }

    public void setAddNewFlatButtonEnable(boolean addNewFlatButtonEnable) {
        isAddNewFlatButtonEnable = addNewFlatButtonEnable;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public Long getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Long validFrom) {
        this.validFrom = validFrom;
    }

    public Long getValidTo() {
        return validTo;
    }

    public void setValidTo(Long validTo) {
        this.validTo = validTo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.uploading);
        dest.writeLong(this.size);
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.fileUrl);
        dest.writeString(this.documentId);
        // The flag is stored as one byte and read back as true for any non-zero value.
        dest.writeByte((byte) (this.isAddNewFlatButtonEnable ? 1 : 0));
        dest.writeString(this.partyId);
        // A null validFrom writes only a 0 byte; otherwise a 1 byte is written and then the long,
        // so 1000 is written as 1 followed by 1000, and the reader knows whether a long follows.
        if (validFrom == null) dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeLong(validFrom);
        }
        if (validTo == null) dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeLong(validTo);
        }
    }

    /**
     * The name is the text after the last '/', so "docs/x/id.pdf" gives "id.pdf"; with no '/',
     * lastIndexOf returns -1 and the whole URL is kept. fileUrl must not be null, or this throws a
     * NullPointerException.
     */
    public DocumentModel(String documentId, String fileUrl) {
        this.documentId = documentId;
        this.fileUrl = fileUrl;
        this.name = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
    }

    protected DocumentModel(Parcel in) {
        this.name = in.readString();
        this.uploading = in.readInt();
        this.size = in.readLong();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.fileUrl = in.readString();
        this.documentId = in.readString();
        this.isAddNewFlatButtonEnable = in.readByte() != 0;
        this.partyId = in.readString();
        // The presence byte decides whether a long follows; reading in any other order would
        // mistake that flag for data.
        if (in.readByte() == 0) validFrom = null;
        else validFrom = in.readLong();
        if (in.readByte() == 0) validTo = null;
        else validTo = in.readLong();
    }

    public static final Creator<DocumentModel> CREATOR = new Creator<DocumentModel>() {
        @Override
        public DocumentModel createFromParcel(Parcel source) {
            return new DocumentModel(source);
        }

        @Override
        public DocumentModel[] newArray(int size) {
            return new DocumentModel[size];
        }
    };
}
