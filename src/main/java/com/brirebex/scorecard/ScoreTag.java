/*
 * Holds one score with its hole number and par as public fields.
 */
package com.brirebex.scorecard;

public class ScoreTag {
    public int score;
    public int hole;
    public int par;
}
