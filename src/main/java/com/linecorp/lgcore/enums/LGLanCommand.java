/*
 * Board and notice command ids numbered 1 to 11, where 0xa and 0xb are 10 and 11; from() maps any
 * other id, such as 0 or 12, to UNKNOWN.
 */
package com.linecorp.lgcore.enums;

public enum LGLanCommand implements CodeEnum.WithCode<Integer> {
  LGShowNotice(0x1),
  LGShowNoticeWithOption(0x2),
  LGGetNotice(0x3),
  LGGetNoticeWithOption(0x4),
  LGShowBoard(0x5),
  LGShowBoardWithTermId(0x6),
  LGDeleteLANInfo(0x7),
  LGSetReadConfirm(0x8),
  LGGetBoardList(0x9),
  LGGetBoardContent(0xa),
  LGGetBoardNewArticleCount(0xb),
  UNKNOWN(-1),
  ;

  private final int code;

  private LGLanCommand(int code) {
    this.code = code;
  }

  public static LGLanCommand from(Integer code) {
    return CodeEnum.LGLanCommand.<LGLanCommand, Integer>from(code);
  }

  public Integer getCode() {
    return code;
  }
}
