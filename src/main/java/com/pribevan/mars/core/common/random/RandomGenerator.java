package com.pribevan.mars.core.common.random;

/**
 * Linear congruential generator on a shared static int seed. The multiply wraps in 32 bits, and
 * next() keeps bits 16 to 30, so results run 0 to 32767.
 */
public class RandomGenerator {
    private static int seed = (int)(System.currentTimeMillis() % 2147483648L);
    static private int next()
    {
        //Seed starts from the current time in millisec
        //Linear congruential step
        seed = seed * 214013 + 2531011;
        //Return random between 0~32767
        return (seed >> 16) & 0X7FFF;
    }

    static public int nextInt(int maxValue)
    {
        if(maxValue <= 0)
            return 0;
        // next() never exceeds 32767, so a maxValue above 32768 never reaches its upper values.
        return next() % maxValue;
    }

    /**
     * Needs max greater than min; otherwise nextInt returns 0 and the result is min.
     */
    static public int nextIntInRange(int min, int max)
    {
        //Returns a value from min up to, but not including, max
        return min + nextInt(max - min);
    }

    static public int nextPercent() {
        return next() % 100;
    }
}
