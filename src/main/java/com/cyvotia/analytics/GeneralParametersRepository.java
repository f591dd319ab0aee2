package com.cyvotia.analytics;

import java.util.Map;

/** Parameters added to every reported event. */
public interface GeneralParametersRepository {
    Map<String, String> getGeneralParameters();
}
