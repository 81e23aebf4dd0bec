/*
 * Empty abstract base class with no members, fields or callbacks.
 */
package com.bravolor.mainmodel.helper.Ads;

abstract public class AdListener {
}
