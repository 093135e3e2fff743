/*
 * Maps a grow phase code and a zero-based mode index to a two-byte package identifier. Each
 * constant holds the mode index in its first byte and the phase position in its second, so Clone1
 * to Clone3 differ only in the first byte. getPackageId turns the int into a GrowPhase with
 * GrowPhase.valueOf, switches on that constant and then on the mode index, and returns one of the
 * shared static arrays below.
 */
package cn.com.draletro.ledv2.entity;

public class PackageId {
	public final static byte[] Clone1 = { 0x00, 0x00 };
	public final static byte[] Seedling1 = { 0x00, 0x01 };
	public final static byte[] Growing1 = { 0x00, 0x02 };
	public final static byte[] Flowering1 = { 0x00, 0x03 };
	public final static byte[] Fruiting1 = { 0x00, 0x04 };
	public final static byte[] Selfdef1 = { 0x00, 0x05 };
	public final static byte[] Instant1 = { 0x00, 0x06 };
	public final static byte[] Clone2 = { 0x01, 0x00 };
	public final static byte[] Seedling2 = { 0x01, 0x01 };
	public final static byte[] Growing2 = { 0x01, 0x02 };
	public final static byte[] Flowering2 = { 0x01, 0x03 };
	public final static byte[] Fruiting2 = { 0x01, 0x04 };
	public final static byte[] Selfdef2 = { 0x01, 0x05 };
	public final static byte[] Instant2 = { 0x01, 0x06 };
	public final static byte[] Clone3 = { 0x02, 0x00 };
	public final static byte[] Seedling3 = { 0x02, 0x01 };
	public final static byte[] Growing3 = { 0x02, 0x02 };
	public final static byte[] Flowering3 = { 0x02, 0x03 };
	public final static byte[] Fruiting3 = { 0x02, 0x04 };
	public final static byte[] Selfdef3 = { 0x02, 0x05 };
	public final static byte[] Instant3 = { 0x02, 0x06 };
	public final static byte[] TempCurve = { 0x03, 0x00 };

	/**
	 * Returns null in three cases: GrowPhase.valueOf gives null, modeIndex is outside 0 to 2, or
	 * the phase has no case here and falls to default. For example, Growing with modeIndex 1 gives
	 * Growing2, the bytes 0x01,0x02. The result is the static field itself, not a copy, so a
	 * caller that writes into it changes that id for every later lookup.
	 */
	public static byte[] getPackageId(int growPhase, int modeIndex) {
		byte[] packageId = null;
		GrowPhase g = GrowPhase.valueOf(growPhase);
		if (g != null) {
			switch (g) {
			case Clone:
				switch (modeIndex) {
				case 0:
					packageId = Clone1;
					break;
				case 1:
					packageId = Clone2;
					break;
				case 2:
					packageId = Clone3;
					break;
				}

				break;
			case Seedling:
				switch (modeIndex) {
				case 0:
					packageId = Seedling1;
					break;
				case 1:
					packageId = Seedling2;
					break;
				case 2:
					packageId = Seedling3;
					break;
				}
				break;
			case Growing:
				switch (modeIndex) {
				case 0:
					packageId = Growing1;
					break;
				case 1:
					packageId = Growing2;
					break;
				case 2:
					packageId = Growing3;
					break;
				}
				break;
			case Flowering:
				switch (modeIndex) {
				case 0:
					packageId = Flowering1;
					break;
				case 1:
					packageId = Flowering2;
					break;
				case 2:
					packageId = Flowering3;
					break;
				}
				break;
			case Fruiting:
				switch (modeIndex) {
				case 0:
					packageId = Fruiting1;
					break;
				case 1:
					packageId = Fruiting2;
					break;
				case 2:
					packageId = Fruiting3;
					break;
				}
				break;
			case SelfDef:
				switch (modeIndex) {
				case 0:
					packageId = Selfdef1;
					break;
				case 1:
					packageId = Selfdef2;
					break;
				case 2:
					packageId = Selfdef3;
					break;
				}
				break;
			default:
				break;
			}
		}
		return packageId;
	}
}
