package com.lanleza.Member;

/**
 * Profile editor of the NBA build (opened from UserProfile_NBA, request 203).
 * The NBA-only fields shown by UserProfile_NBA (bar ids and states, chapter,
 * voter eligibility) are kept by the organisation and are not editable, so
 * the form is the one of EditUserProfileActivity.
 */
public class EditUserProfileActivity_NBA extends EditUserProfileActivity {
}
