/* Stand-in for the AppLovin SDK's carousel card state (see AppLovinSdk). */
package com.applovin.view;

public class InlineCarouselCardState {
}
