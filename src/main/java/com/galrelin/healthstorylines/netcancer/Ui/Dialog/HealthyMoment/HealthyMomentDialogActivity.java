package com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment;

/**
 * The Healthy Moment flow under the name its launchers (reminder alarm, notification) start it by.
 * All of its behaviour is HealthyMomentActivity's.
 */
public class HealthyMomentDialogActivity extends HealthyMomentActivity {
}
