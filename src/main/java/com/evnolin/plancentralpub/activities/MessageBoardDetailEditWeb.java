package com.evnolin.plancentralpub.activities;

/**
 * The discussion screen under the name the discussion list starts: ActivityOptionsDiscussionComments
 * shows the discussion handed over in GlobalConfig.discussionForShare with its comments.
 */
public class MessageBoardDetailEditWeb extends ActivityOptionsDiscussionComments {
}
