/*
 * Declares an empty class with no fields, methods or superclass other than Object.
 */
package com.mq.zaldevel.ui.customimage;

public class ImageView1div1 {
}
