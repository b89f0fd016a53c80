/*
 * Empty class: it declares no fields or methods and carries no data.
 */
package com.mq.zaldevel.model.game;

public class ModelWinnerDaily {
}
