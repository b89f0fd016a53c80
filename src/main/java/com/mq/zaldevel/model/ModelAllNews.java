/*
 * Wraps a list of ModelNews, which stays null until assigned.
 */
package com.mq.zaldevel.model;

import java.util.List;

public class ModelAllNews {
    public List<ModelNews> objList;
}
