package com.lornelia.cloud.bean;

import com.lornelia.cloud.mode.ApiResponse;
import java.util.List;

/**
 * Reply of the service kinds list (get_servicesList).
 */
public class KindsData extends ApiResponse<List<ServiceType>> {
}
