package com.telvelio.android.quiz.contents;

/**
 * Every constructor sets code, so E_UNKNOWN is only the field's initial value.
 */
public class ContentsException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public enum ErrorCode {
		E_LOAD_CONTENTS,
		E_INVALID_CONTENTS_VERSION,
		E_INVALID_CATEGORY_INDEX,
		E_INVALID_QUESTION_INDEX,
		E_INVALID_RESULT_OP,
		E_UNKNOWN,
	}
	
	ErrorCode code = ErrorCode.E_UNKNOWN;
	
	public ContentsException(ErrorCode code, String msg) {
		super(msg);
		this.code = code;
	}
	
	ErrorCode getCode() {
		return code;
	}
}
