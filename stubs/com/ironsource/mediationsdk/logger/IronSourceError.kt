// Stand-in for ironSource's error type (the ad SDK is not available to this build).
package com.ironsource.mediationsdk.logger

class IronSourceError(val errorCode: Int, val errorMessage: String?)
