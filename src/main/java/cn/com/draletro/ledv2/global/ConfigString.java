/*
 * Holds the app's user-facing messages as string constants. Each one is read once from the string
 * resources, through the inherited static getResString, while the class is initialised.
 */
package cn.com.draletro.ledv2.global;

import cn.com.draletro.ledv2.R;
import cn.com.draletro.ledv2.common.ContextUtil;

/**
 * Static initialisation runs on the first use of any field, so getResString must already be able
 * to reach the app's resources at that moment. After that the values are fixed for the life of the
 * class, and a later change in the resources' language does not reach these fields.
 */
public final class ConfigString extends ContextUtil {
	/**
	 * Fields are initialised top to bottom in declaration order. If any getResString call throws,
	 * the whole class fails to initialise: the first access raises ExceptionInInitializerError and
	 * every later access raises NoClassDefFoundError.
	 */
	public static final String STOP_PREVIEW_FAIL = getResString(R.string.stop_preview_fail);
	public static final String PREW_FAIL = getResString(R.string.prew_fail);
	public static final String SAVETO_LED_FAIL = getResString(R.string.saveto_led_fail);
	public static final String SAVETO_LED_SUCC = getResString(R.string.saveto_led_succ);
	public static final String SEND_PREVIEW_DATA_ERROR = getResString(R.string.send_preview_data_error);
	public static final String P_SET_LED_DATA = getResString(R.string.p_set_led_data);
	public static final String SAVE_LED_DATA_ERROR = getResString(R.string.save_led_data_error);
	public static final String PLEASE_STOP_PREVIEW = getResString(R.string.please_stop_preview);
	public static final String SAVA_SUCC = getResString(R.string.sava_succ);
	public static final String P_SELECT_SETTED_MODE = getResString(R.string.p_select_setted_mode);
	public static final String P_SELECT_MODE = getResString(R.string.p_select_mode);
	public static final String SET_MODE_FAIL = getResString(R.string.set_mode_fail);
	public static final String SET_MODE_SUCC = getResString(R.string.set_mode_succ);
	public static final String GET_LED_DATA_FAIL = getResString(R.string.get_led_data_fail);
	public static final String GET_LED_STATUS_FAIL = getResString(R.string.get_led_status_fail);
	public static final String SYNC_TIME_FAIL = getResString(R.string.sync_time_fail);
	public static final String SYNC_TIME_SUCC = getResString(R.string.sync_time_succ);
	public static final String SYNC_FINISH = getResString(R.string.sync_finish);
	public static final String CONN_PROMPT = getResString(R.string.conn_prompt);
	public static final String CONN_ARGS_ERROR = getResString(R.string.conn_args_error);
	public static final String CONN_LED_SUCC = getResString(R.string.conn_led_succ);
	public static final String WITHOUT_LED = getResString(R.string.without_led);
	public static final String WITHOUT_CONN_WIFI = getResString(R.string.without_conn_wifi); 
	public static final String PROMPT_PROGRESS_FORMAT = getResString(R.string.prompt_progress_format);
	public static final String PLEASE_INPUT_RIGHT_PORT = getResString(R.string.please_input_right_port);
	public static final String P_CONN_LED = getResString(R.string.p_conn_led);
	public static final String LED_NOT_READY = getResString(R.string.led_not_ready);
	public static final String SEND_TO_LED_FORMAT=getResString(R.string.send_to_led_format);
	public static final String SAVE_LOCAL_ONLY=getResString(R.string.save_local_only);
	public static final String REGISTER_EMPTY_INPUT=getResString(R.string.register_empty_input);
	public static final String REGISTER_ERROR=getResString(R.string.register_error);
	public static final String REGISTER_SUCCESS=getResString(R.string.register_success);
	public static final String GROUPNO_EMPTY_INPUT=getResString(R.string.group_no_empty_input);
	public static final String GROUPNO_ERROR_INPUT=getResString(R.string.group_no_error_input);
	public static final String SET_GROUP_ERROR=getResString(R.string.set_group_error);
	public static final String SET_GROUP_SUCCESS=getResString(R.string.set_group_success);
	
}
