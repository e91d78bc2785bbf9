package com.bratero.otkal.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer option of a question: its letter, its text, whether it is right, and whether the
 * user has chosen it (read as isSelect and as select, one value behind both). Parcelable because
 * questions travel in Bundles and Intents.
 */
public class AnswerEntity implements Parcelable {

    public String index;
    public String content;
    public boolean isCorrect;
    public boolean select;

    public AnswerEntity(String index, String content, boolean isCorrect) {
        this.index = index;
        this.content = content;
        this.isCorrect = isCorrect;
    }

    protected AnswerEntity(Parcel in) {
        index = in.readString();
        content = in.readString();
        isCorrect = in.readByte() != 0;
        select = in.readByte() != 0;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(index);
        dest.writeString(content);
        dest.writeByte((byte) (isCorrect ? 1 : 0));
        dest.writeByte((byte) (select ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnswerEntity> CREATOR = new Creator<AnswerEntity>() {
        @Override
        public AnswerEntity createFromParcel(Parcel in) {
            return new AnswerEntity(in);
        }

        @Override
        public AnswerEntity[] newArray(int size) {
            return new AnswerEntity[size];
        }
    };
}
