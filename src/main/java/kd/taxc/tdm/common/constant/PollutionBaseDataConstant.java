package kd.taxc.tdm.common.constant;

/**
 * Constants of the pollution base data (tdm_pollution_basedata); none is needed yet.
 */
public interface PollutionBaseDataConstant {
}
