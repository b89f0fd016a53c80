/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.mq.zaldevel.model.lucky;

public class ModelLuckyInvite
{
}
