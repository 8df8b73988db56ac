package com.zensavo.moddatatracking.ui

/**
 * What the legal page's last navigation means for the screen.
 */
internal abstract class ResultUrlParsing {
    object Success : ResultUrlParsing()
    object Error : ResultUrlParsing()
    object GoBackOrQuit : ResultUrlParsing()
    object DoNothing : ResultUrlParsing()
}
