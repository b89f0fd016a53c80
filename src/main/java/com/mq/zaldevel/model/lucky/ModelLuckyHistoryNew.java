/*
 * Gson maps one page of prize-history records together with its paging metadata. The top-level
 * fields say where this page sits in the full result: its index, the total page and element
 * counts, and the first and last flags. Pageable holds the request's paging settings, and Sort is
 * shared between the page and Pageable. The @Expose annotations matter only when Gson is built to
 * exclude fields that lack them.
 */
package com.mq.zaldevel.model.lucky;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelLuckyHistoryNew {
    @SerializedName("pageable")
    @Expose
    public Pageable pageable;
    @SerializedName("totalPages")
    @Expose
    public int totalPages;
    @SerializedName("totalElements")
    @Expose
    public int totalElements;
    @SerializedName("last")
    @Expose
    public boolean last;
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
    /**
     * Gson leaves this null, not an empty list, when the key is absent, so code that loops over it
     * must check for null first.
     */
    @SerializedName("content")
    @Expose
    public List<Content> content;
    /**
     * This is the page index as sent; together with totalPages, first and last it places this page
     * within the whole history.
     */
    @SerializedName("number")
    @Expose
    public int number;

    /**
     * Each record is one history entry; prizeId is a String, so ids are compared as text, not as
     * numbers.
     */
    public static class Content {
        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("dateTime")
        @Expose
        public String dateTime;
        @SerializedName("prizeId")
        @Expose
        public String prizeId;
        @SerializedName("prizeName")
        @Expose
        public String prizeName;
    }

    /**
     * Paging settings sent back with the page; its sort field uses the same Sort type as the
     * top-level sort.
     */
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
     * sorted and unsorted are separate booleans that are read as given; neither is derived from
     * the other.
     */
    public static class Sort {
        @SerializedName("sorted")
        @Expose
        public boolean sorted;
        @SerializedName("unsorted")
        @Expose
        public boolean unsorted;
    }
}
