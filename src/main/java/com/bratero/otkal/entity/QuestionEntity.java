/*
 * Holds one question and the user's answer state, and moves both between screens as a Parcel. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them. The answer
 * options travel inside the same Parcel through AnswerEntity's own CREATOR. CREATOR rebuilds a
 * question from the Parcel by calling that constructor.
 */
package com.bratero.otkal.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Question read from the question DB, with the user's answer state (isError 0 unanswered,
 * 1 right, 2 wrong; answerResult; selectType 0 none, 1 answered, 2 multiple choice in progress).
 * ID and id are one value. Parcelable because questions travel in Bundles and Intents.
 */
public class QuestionEntity implements Parcelable {

    public int ID;
    /**
     * The empty-string defaults only hold for objects made with the no-argument constructor,
     * because the Parcel constructor assigns whatever was written, null included.
     */
    public String category = "";
    public String question = "";
    public String result = "";
    public int isFava;
    public int wrongnum;
    public int rightnum;
    public String version = "0";
    public String a = "";
    public String b = "";
    public String c = "";
    public String d = "";
    public int isError;
    /**
     * Starts empty. A null list is written by writeTypedList as a -1 length and read back as null,
     * so unparcelled questions can carry a null list.
     */
    public List<AnswerEntity> answer = new ArrayList<>();
    public String pic = "";
    public String remark = "";
    public String answerResult = "";
    public int selectType;

    public QuestionEntity() {
    }

    /**
     * The reads must match writeToParcel one for one. A field added or moved on only one side
     * shifts every later read onto the wrong bytes.
     */
    protected QuestionEntity(Parcel in) {
        ID = in.readInt();
        category = in.readString();
        question = in.readString();
        result = in.readString();
        isFava = in.readInt();
        wrongnum = in.readInt();
        rightnum = in.readInt();
        version = in.readString();
        a = in.readString();
        b = in.readString();
        c = in.readString();
        d = in.readString();
        isError = in.readInt();
        // Each option is rebuilt by AnswerEntity.CREATOR, so the chosen option comes back along
        // with the option's text.
        answer = in.createTypedArrayList(AnswerEntity.CREATOR);
        pic = in.readString();
        remark = in.readString();
        answerResult = in.readString();
        selectType = in.readInt();
    }

    public int getId() {
        return ID;
    }

    public void setId(int id) {
        ID = id;
    }

    public void setIsError(int isError) {
        this.isError = isError;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(category);
        dest.writeString(question);
        dest.writeString(result);
        dest.writeInt(isFava);
        dest.writeInt(wrongnum);
        dest.writeInt(rightnum);
        dest.writeString(version);
        dest.writeString(a);
        dest.writeString(b);
        dest.writeString(c);
        dest.writeString(d);
        dest.writeInt(isError);
        // The list size is written first, then each option through its own writeToParcel.
        dest.writeTypedList(answer);
        dest.writeString(pic);
        dest.writeString(remark);
        dest.writeString(answerResult);
        dest.writeInt(selectType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel finds this through the public static field named CREATOR, so its name and modifiers
     * must stay.
     */
    public static final Creator<QuestionEntity> CREATOR = new Creator<QuestionEntity>() {
        @Override
        public QuestionEntity createFromParcel(Parcel in) {
            return new QuestionEntity(in);
        }

        @Override
        public QuestionEntity[] newArray(int size) {
            return new QuestionEntity[size];
        }
    };
}
