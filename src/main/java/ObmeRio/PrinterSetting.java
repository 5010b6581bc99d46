/*
 * Builds short printer control sequences. MakeComm puts a 27 or 29 prefix byte, the command byte
 * and up to two parameter bytes, chosen by cmd, into a 20-byte buffer. MakeFormat packs text-style
 * flags into the one byte that the BTP_format command carries.
 */
package ObmeRio;

public class PrinterSetting {

    /**
     * Selectors for MakeComm's cmd argument; values 14 to 17 have no named constant and are passed
     * as literals.
     */
    public static final int BTP_reset     = 0;
    public static final int BTP_feed      = 1;
    public static final int BTP_left      = 2;
    public static final int BTP_width     = 3;
    public static final int BTP_opp       = 4;
    public static final int BTP_linesp    = 5;
    public static final int BTP_align     = 6;
    public static final int BTP_dup    	  = 7;
    public static final int BTP_barcode	  = 8;
    public static final int BTP_status	  = 9;
    public static final int BTP_barWidth  = 10;
    public static final int BTP_barHeight = 11;
    public static final int BTP_barHRI    = 12;
    public static final int BTP_format    = 13;

    /**
     * Only the first strReturn[0] bytes of the returned 20-byte array form the command and the
     * rest stays zero; strReturn must have at least one element, and an unknown cmd sets the
     * length to 0.
     */
    public byte[] MakeComm(int cmd,int param1,int param2,byte[] strReturn) //strReturn[0] receives the command length
    {
    	byte[] DF = new byte[20];
    	int strCT=0;
    	switch (cmd)
		{
		case BTP_reset: //'ESC @ resets the printer
			DF[0]=27;
		    DF[1]=64;
		    strCT=2;
		    break;
		case BTP_feed: //'ESC J feeds the printer
			DF[0]=27;
			DF[1]=74;
			// The (byte) cast keeps only the low 8 bits, so param1 = 300 sends 44.
			DF[2]=(byte) param1;
			strCT=3;
			break;
		case BTP_left://'GS L GL_H GL_L sets left margin
			DF[0]=29;
			DF[1]=76;
			// param1 is split with the high byte first: 300 gives DF[2]=1 and DF[3]=44, and values
			// above 65535 lose their upper bits.
			DF[2]=(byte)(param1/256);
			DF[3]=(byte)(param1%256);
			strCT=4;
			break;
		case BTP_width://'GS W GL_H GL_L setPrint area width
			DF[0]=29;
			DF[1]=87;
			DF[2]=(byte)(param1/256);
			DF[3]=(byte)(param1%256);
			strCT=4;
			break;
		case BTP_opp://'GS B n
			DF[0]=29;
			DF[1]=66;
			DF[2]=(byte)param1;	
			strCT=3;
			break;
		case BTP_linesp://'ESC 2 / ESC 3
			// param2 == 1 selects the two-byte form and ignores param1; any other param2 sends
			// param1 as the third byte.
			if(1==param2)
			{
				DF[0]=27;
				DF[1]=50;
				strCT=2;
			}else
			{
				DF[0]=27;
				DF[1]=51;
				DF[2]=(byte)param1;	
				strCT=3;
			}
			break;
		case BTP_align://'ESC a
			DF[0]=27;
			DF[1]=97;
			DF[2]=(byte)param1;	
			strCT=3;
			break;
		case BTP_dup://'ESC G
			DF[0]=27;
			DF[1]=71;
			DF[2]=(byte)param1;	
			strCT=3;
			break;
		case BTP_barcode://'GS k
			DF[0]=29;
			DF[1]=107;
			DF[2]=(byte)param1;	
			DF[3]=(byte)param2;
			strCT=4;
			break;
		case BTP_status:
			DF[0]=27;
		    DF[1]=118;
		    strCT=2;
			break;
		case BTP_barWidth://'GS w
			DF[0]=29;
			DF[1]=119;
			DF[2]=(byte)param1;	
			strCT=3;
			break;
		case BTP_barHeight://'GS h
			DF[0]=29;
		    DF[1]=104;	
		    DF[2]=(byte)param1;
		    strCT=3;
			break;
		case BTP_barHRI://'GS H
			DF[0]=29;
			DF[1]=72;
			DF[2]=(byte)param1;	
			strCT=3;
			break;
		case BTP_format://'ESC !
			DF[0]=27;
			DF[1]=33;
			DF[2]=(byte)param1;	
			strCT=3;
			break;
		// Cases 14 to 16 send only the two prefix bytes with no parameter.
		case 14: //'ESC W
			DF[0]=27;
			DF[1]=87;
			strCT=2;
			break;
		case 15: //'ESC *
			DF[0]=27;
			DF[1]=42;
			strCT=2;
			break;
		case 16: //'ESC L
			DF[0]=27;
			DF[1]=76;
			strCT=2;
			break;
		case 17://'ESC T n  弧形打印
			DF[0]=27;
			DF[1]=84;
			DF[2]=(byte)param1;	
			strCT=3;
			break;
		}
		// The length is at most 4 here, so narrowing it to a byte loses nothing.
		strReturn[0]=(byte)strCT;
		return DF;
    }
        
    public int MakeFormat(boolean isDS, boolean isDH, boolean isEm, boolean isUl, boolean isBS)
    {
    	// The one-element array only accumulates bits, which are ORed in, so isDS together with
    	// isEm gives 0x28 (40).
    	byte[] Format={0};
    	if(isDS)Format[0] |= 0x20;
    	if(isDH)Format[0] |= 0x10;
    	if(isEm)Format[0] |= 0x08;
    	if(isUl)Format[0] |= 0x80;
    	if(isBS)Format[0] |= 0x01;
    	
    	// Widening sign-extends: with isUl the byte 0x80 returns -128, and the (byte) cast in
    	// MakeComm's BTP_format case turns it back into 0x80.
    	return Format[0];
    }
}
