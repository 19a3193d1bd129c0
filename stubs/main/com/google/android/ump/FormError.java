// Stand-in for the User Messaging Platform (consent) SDK, which no registry here serves: only what the app calls.
package com.google.android.ump;

public class FormError {
}
