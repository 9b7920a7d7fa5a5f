/*
 * Supplies two kinds of random output: getRandom draws byte arrays directly from a SecureRandom,
 * while getRandomInt runs a table-based twisted generator over a 624-word state. The generator
 * state in mt and its read index mti are shared by sRand and rand. The table is seeded lazily from
 * the same SecureRandom on the first rand call. It is then regenerated in bulk each time all 624
 * words have been read.
 */
package com.milador.infra.core.security.common;

import com.milador.infra.core.protocol.BadDataFormatException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

public class RandomGenerator {

		private static final int N = 624;
	
	    private static final int M = 397;
	
	    private static final int MATRIX_A = 0x9908b0df; // Constant vector A.
	
	    private static final int UPPER_MASK = 0x80000000; // Most significant w-r bits.
	
	    private static final int LOWER_MASK = 0x7fffffff; // Least significant r bits.
	
	    private static final int TEMPERING_MASK_B = 0x9d2c5680;
	
	    private static final int TEMPERING_MASK_C = 0xefc60000;
	
	    /**
	     * Generator state; rand rewrites all N words in one pass and then hands them out one at a
	     * time through mti.
	     */
	    private int[] mt = new int[N]; /* the array for the state vector */
	
	    /**
	     * Read index into mt; any value of N or more makes the next rand call regenerate the table
	     * before reading.
	     */
	    private int mti = N+1; /* mti==N+1 means mt[N] is not initialized */
	
	    private final SecureRandom secureRandom = new SecureRandom();
	
	    /**
	     * Returns len bytes built from len/4 big-endian ints; len must be a multiple of 4, so len
	     * 8 yields two ints and 8 bytes.
	     */
	    public byte[] getRandom(int len) throws BadDataFormatException, IOException
	    {
	        if ((len % 4) != 0) throw new BadDataFormatException(" Length must be multiple of 4 ");
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        DataOutputStream dos = new DataOutputStream(baos);
	        // The first int is redrawn until its top byte is nonzero, so the returned array never
	        // starts with a zero byte; SignerImpl compares and shifts that leading byte.
	        int rand = secureRandom.nextInt();
	        while ((rand & 0xff000000) == 0)
	        {
	            rand = secureRandom.nextInt();
	        }
	        dos.writeInt(rand);
	        for (int i = 1; i < (len / 4); i++)
	            dos.writeInt(secureRandom.nextInt());
	        return baos.toByteArray();
	    }

	    public int getRandomInt()
	    {
	    	// Each call consumes one word of the table, and the first call also seeds it.
	    	return rand();
	    }
	    
	    /**
	     * Fills the whole table from seed s, with each word 69069 times the previous one and int
	     * multiplication wrapping modulo 2^32; the loop leaves mti at N, so the next rand call
	     * regenerates before reading.
	     */
	    private void sRand(int s)
	    {
	        mt[0] = s & 0xffffffff;
	        for (mti = 1; mti < N; mti++)
	        {
	            mt[mti] = (69069 * mt[mti - 1]) & 0xffffffff;
	        }
	    }
	
	    private int rand()
	    {
	        int y;
	        int[] mag01 = {
	            0x0,
	            MATRIX_A
	        };
	        /* mag01[x] = x * MATRIX_A  for x=0,1 */
	
	        if (mti >= N)
	        {
	            /* generate N words at one time */
	            int kk;
	
	            // True only before the first regeneration, since both sRand and regeneration leave
	            // mti below N+1.
	            if (mti == N + 1) /* if sRand() has not been called, */
	            sRand(secureRandom.nextInt()); /* a default initial seed is used */
	
	            // First run: words 0 to N-M-1 mix with the word M positions ahead, which has not
	            // been updated yet.
	            for (kk = 0; kk < N - M; kk++)
	            {
	                // y joins the top bit of this word with the low 31 bits of the next one, and
	                // its low bit selects 0 or MATRIX_A from mag01.
	                y = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
	                mt[kk] = mt[kk + M] ^ (y >>> 1) ^ mag01[y & 0x1];
	            }
	            // kk+(M-N) wraps back to the start of the table, so these words mix with words
	            // already updated in the first run.
	            for (; kk < N - 1; kk++)
	            {
	                y = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
	                mt[kk] = mt[kk + (M - N)] ^ (y >>> 1) ^ mag01[y & 0x1];
	            }
	            // The last word pairs with mt[0] to close the ring.
	            y = (mt[N - 1] & UPPER_MASK) | (mt[0] & LOWER_MASK);
	            mt[N - 1] = mt[M - 1] ^ (y >>> 1) ^ mag01[y & 0x1];
	
	            mti = 0;
	        }
	
	        y = mt[mti++];
	        // The right shifts use >>> so they zero-fill, and negative words do not spread their
	        // sign bit.
	        y ^= temperingShiftU(y);
	        y ^= temperingShiftS(y) & TEMPERING_MASK_B;
	        y ^= temperingShiftT(y) & TEMPERING_MASK_C;
	        y ^= temperingShiftL(y);
	
	        return y;
	    }
	
	    private final int temperingShiftU(int y)
	    {
	        return (y >>> 11);
	    }
	    private final int temperingShiftS(int y)
	    {
	        return (y << 7);
	    }
	    private final int temperingShiftT(int y)
	    {
	        return (y << 15);
	    }
	    private final int temperingShiftL(int y)
	    {
	        return (y >>> 18);
	    }

}
