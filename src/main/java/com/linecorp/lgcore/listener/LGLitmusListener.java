package com.linecorp.lgcore.listener;

import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGLitmusStatus;

/**
 * Define the Litmus listener.
 *
 */
public interface LGLitmusListener {
	/**
	 * Callback when getting result from Litmus.
	 * @param commandType the main command of executeCommand.
	 * @param funcStatus for notifying the result of the function.
	 */
	void onResultFromLitmus(LGCoreCommand commandType, LGLitmusStatus funcStatus);
}
