/*
 * Gson maps a ranking response made of two parts: the caller's own score under myScore, and a page
 * of scored entries under ranking. The page carries the same paging metadata as
 * ModelLuckyHistoryNew. It uses its own nested Pageable and Sort types, so the two models' types
 * can't be swapped in Java.
 */
package com.mq.zaldevel.model.lucky;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelLuckyRankingNew {
    /**
     * This value is read from its own key and not from the ranking list, and it is null when the
     * response has no myScore key.
     */
    @SerializedName("myScore")
    @Expose
    public MyScore myScore;
    @SerializedName("ranking")
    @Expose
    public Ranking ranking;

    /**
     * Holds one page of scored entries, where content lists the entries and the remaining fields
     * place this page within the whole ranking.
     */
    public static class Ranking {
        @SerializedName("content")
        @Expose
        public List<Content> content;
        @SerializedName("pageable")
        @Expose
        public Pageable pageable;
        @SerializedName("totalElements")
        @Expose
        public int totalElements;
        @SerializedName("last")
        @Expose
        public boolean last;
        @SerializedName("totalPages")
        @Expose
        public int totalPages;
        @SerializedName("first")
        @Expose
        public boolean first;
        @SerializedName("sort")
        @Expose
        public Sort sort;
        @SerializedName("numberOfElements")
        @Expose
        public int numberOfElements;
        @SerializedName("size")
        @Expose
        public int size;
        @SerializedName("number")
        @Expose
        public int number;
    }

    public static class Sort {
        @SerializedName("sorted")
        @Expose
        public boolean sorted;
        @SerializedName("unsorted")
        @Expose
        public boolean unsorted;
    }

    public static class Pageable {
        @SerializedName("sort")
        @Expose
        public Sort sort;
        @SerializedName("pageSize")
        @Expose
        public int pageSize;
        @SerializedName("pageNumber")
        @Expose
        public int pageNumber;
        @SerializedName("offset")
        @Expose
        public int offset;
        @SerializedName("paged")
        @Expose
        public boolean paged;
        @SerializedName("unpaged")
        @Expose
        public boolean unpaged;
    }

    /**
     * Has the same two fields as MyScore but is a separate class, so moving values between the two
     * means copying each field.
     */
    public static class Content {
        @SerializedName("msisdn")
        @Expose
        public String msisdn;
        /**
         * Gson reads score as an int, so a fractional or out-of-range JSON number makes parsing
         * fail.
         */
        @SerializedName("score")
        @Expose
        public int score;
    }

    public static class MyScore {
        @SerializedName("msisdn")
        @Expose
        public String msisdn;
        @SerializedName("score")
        @Expose
        public int score;
    }
}
