package cn.com.draletro.ledv2.global;

/**
 * Screen size and the heights measured on the first draw; -1 means not measured yet.
 */
public class LocalPhoneParms {
	private static int phoneWidth = -1;
	private static int phoneHeight = -1;
	private static int pageTitleHeight = -1;
	private static int tableTitleHeight = -1;
	private static int mainTabHeight = -1;

	public static int getPhoneWidth() {
		return phoneWidth;
	}

	public static void setPhoneWidth(int phoneWidth) {
		LocalPhoneParms.phoneWidth = phoneWidth;
	}

	public static int getPhoneHeight() {
		return phoneHeight;
	}

	public static void setPhoneHeight(int phoneHeight) {
		LocalPhoneParms.phoneHeight = phoneHeight;
	}

	public static int getPageTitleHeight() {
		return pageTitleHeight;
	}

	public static void setPageTitleHeight(int pageTitleHeight) {
		LocalPhoneParms.pageTitleHeight = pageTitleHeight;
	}

	public static int getTableTitleHeight() {
		return tableTitleHeight;
	}

	public static void setTableTitleHeight(int tableTitleHeight) {
		LocalPhoneParms.tableTitleHeight = tableTitleHeight;
	}

	public static int getMainTabHeight() {
		return mainTabHeight;
	}

	public static void setMainTabHeight(int mainTabHeight) {
		LocalPhoneParms.mainTabHeight = mainTabHeight;
	}

	/**
	 * The height left for the mode grid below the page title, the table title and above the main
	 * tab; -1 while any of them is unknown.
	 */
	public static int getLeftHeightForTable() {
		if (phoneHeight == -1 || pageTitleHeight == -1 || tableTitleHeight == -1 || mainTabHeight == -1) {
			return -1;
		}
		return phoneHeight - pageTitleHeight - tableTitleHeight - mainTabHeight;
	}
}
