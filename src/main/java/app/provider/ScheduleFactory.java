package app.provider;

import filter.SampleFilter;

/**
 * Supplies a SampleFilter from SensingModule.provideSampleFilter(). No other inputs are needed, so
 * get() relies on the module alone.
 */
public final class ScheduleFactory implements t8.a_2 {
   private final SensingModule module;

   public ScheduleFactory(SensingModule module) {
      this.module = module;
   }

   public static ScheduleFactory create(SensingModule module) {
      return new ScheduleFactory(module);
   }

   public static SampleFilter provide(SensingModule module) {
      return (SampleFilter)z7.c_2.c(module.provideSampleFilter());
   }

   @Override
   public SampleFilter get() {
      return provide(this.module);
   }
}
