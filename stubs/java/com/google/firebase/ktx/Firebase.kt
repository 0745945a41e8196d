// Stand-in for Firebase's Kotlin extensions (firebase-common-ktx), which can't be had here: the Firebase entry object.
package com.google.firebase.ktx

object Firebase
