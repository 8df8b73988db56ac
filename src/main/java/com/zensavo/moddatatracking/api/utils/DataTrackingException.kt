/*
 * Runtime exception for the tracking module; the first three constructors build messages that
 * start with "DATATRACKING = ".
 */
package com.zensavo.moddatatracking.api.utils

import retrofit2.Response

/*
    Exception raised by the data tracking module.
 */
internal class DataTrackingException : RuntimeException {

    constructor(sender: String, msg: String?, throwable: Throwable)
            : super("DATATRACKING = Sender: $sender / $msg / ${throwable.message}", throwable)

    constructor(message: String?, throwable: Throwable?) : super("DATATRACKING = $message", throwable)

    constructor(sender: String, response: Response<Void>) : this("DATATRACKING = Sender: $sender / $response")

    /**
     * Uses the message unchanged, so the Response constructor gets its prefix only once, from its
     * own string.
     */
    constructor(message: String) : super(message)
}
