// Stand-in for the MoEngage in-app module's memory cache of campaigns ready for display.
package com.moengage.inapp.repository;

import com.moengage.inapp.model.campaign.Campaign;

import java.util.ArrayList;
import java.util.List;

public class MemoryCache {
    public final List<Campaign> campaigns = new ArrayList<>();
}
