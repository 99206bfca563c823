package com.melvabex.dualapp.widgets.ime;

/**
 * A comment about to be sent, as CommentPostListener.prepareComment gives it; the hosts give none.
 */
public class Comment {
}
