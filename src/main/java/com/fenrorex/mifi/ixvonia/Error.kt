/*
 * Holds Int error codes in two blocks: larger codes of four or seven digits, then small codes 0 to
 * 5 headed by ERROR_NONE. No two constants share a value, so each code maps back to a single name.
 */
package com.fenrorex.mifi.ixvonia

object Error {
  const val ERROR_TERMINAL_MCC_NULL = 3040003
  const val ERROR_NOT_FIND_IMSI = 3040007
  const val ERROR_NO_AVAILABLE_NETWORK = 3040013
  const val ERROR_VSIM_BIN_GET_FAIL = 3040401
  const val ERROR_ACCOUNT_DISABLE = 1160018
  const val ERROR_FEE_LOW_REFUSE_LOGIN = 2160012
  const val ERROR_FLOW_FAILURE = 1012
  const val ERROR_SERVER_LOGOUT = 1013
  const val ERROR_FEE_LOW_FORCE_LOGOUT = 1014
  const val ERROR_LOCAL_TIMEOUT = 1019
  const val ERROR_INVALID_USER_NAME = 1022
  const val ERROR_SERVICE_IS_RUNNING = 1023
  const val ERROR_SERVER_UNKNOWN_ERROR = 1067
  const val ERROR_LOGIN_TIMEOUT = 1069
  const val ERROR_UNKNOWN = 1070
  const val ERROR_SYSTEM_ERROR = 1091
  const val ERROR_USER_CANCEL = 2001

  /**
   * ERROR_NONE is the only constant here equal to 0; the codes after it count up from 1 to 5.
   */
  const val ERROR_NONE = 0
  const val ERROR_SERVICE_NOT_BIND = 1
  const val ERROR_SERVICE_REPLY_IS_NULL = 2
  const val ERROR_NUMBER_FORMAT_EXCEPTION = 3
  const val ERROR_INVALID_PARAMS = 4
  const val ERROR_PARSER_REPLY = 5

}
