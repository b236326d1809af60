package com.wellania.tubeapp;

import java.util.Arrays;
import java.util.List;

/**
 * Station points along each tube branch that the map draws: flat lists of latitude and longitude
 * in turn.
 */
public class LineCoordinates {
    // Aldgate - Baker Street - Harrow-on-the-Hill
    public static final List<Double> metropolitan1 = Arrays.asList(51.514246, -0.075689, 51.518176, -0.081426,
            51.520252, -0.097626, 51.530312, -0.12385, 51.522883, -0.15713, 51.553986, -0.180214, 51.579195, -0.337225);
    // Harrow-on-the-Hill - Rickmansworth - Amersham
    public static final List<Double> metropolitan2 = Arrays.asList(51.579195, -0.337225, 51.592268, -0.381044,
            51.640207, -0.473703, 51.674206, -0.607283);
    // Harrow-on-the-Hill - Rayners Lane - Uxbridge
    public static final List<Double> metropolitan3 = Arrays.asList(51.579195, -0.337225, 51.575147, -0.371127,
            51.546565, -0.477949);
    // Brixton - Victoria - Walthamstow Central
    public static final List<Double> victoria = Arrays.asList(51.462618, -0.114888, 51.496359, -0.143102,
            51.515224, -0.141903, 51.530312, -0.12385, 51.546825, -0.104241, 51.583018, -0.019941);
    // Elephant & Castle - Oxford Circus - Harrow & Wealdstone
    public static final List<Double> bakerloo = Arrays.asList(51.494536, -0.100606, 51.503299, -0.11478,
            51.515224, -0.141903, 51.522883, -0.15713, 51.534158, -0.138777, 51.592268, -0.335217);
    // Stanmore - Baker Street - Waterloo - Stratford
    public static final List<Double> jubilee = Arrays.asList(51.619839, -0.303266, 51.522883, -0.15713,
            51.503299, -0.11478, 51.503057, -0.084598, 51.50359, -0.01869, 51.541806, -0.003508);
    // Morden - Bank - Camden Town - Edgware
    public static final List<Double> northern1 = Arrays.asList(51.402142, -0.194839, 51.494536, -0.100606,
            51.513395, -0.088627, 51.530312, -0.12385, 51.539292, -0.14274, 51.613653, -0.274928);
    // Camden Town - High Barnet
    public static final List<Double> northern2 = Arrays.asList(51.539292, -0.14274, 51.565478, -0.134819,
            51.650541, -0.194298);
    // West Ruislip - North Acton - Oxford Circus - Bank
    public static final List<Double> central1 = Arrays.asList(51.569688, -0.437886, 51.523524, -0.259755,
            51.515224, -0.141903, 51.513395, -0.088627);
    // Ealing Broadway - North Acton
    public static final List<Double> central2 = Arrays.asList(51.514841, -0.301752, 51.523524, -0.259755);
    // Bank - Stratford - Epping
    public static final List<Double> central3 = Arrays.asList(51.513395, -0.088627, 51.541806, -0.003508,
            51.580678, 0.036288, 51.69368, 0.113767);
    // Cockfosters - King's Cross - Earl's Court - Acton Town
    public static final List<Double> piccadilly1 = Arrays.asList(51.651658, -0.149563, 51.564888, -0.106275,
            51.530312, -0.12385, 51.511386, -0.128426, 51.492063, -0.193378, 51.503071, -0.280001);
    // Acton Town - Heathrow Terminals 2 & 3
    public static final List<Double> piccadilly2 = Arrays.asList(51.503071, -0.280001, 51.48736, -0.3652,
            51.471295, -0.452424);
    // Acton Town - Rayners Lane - Uxbridge
    public static final List<Double> piccadilly3 = Arrays.asList(51.503071, -0.280001, 51.549, -0.3115,
            51.575147, -0.371127, 51.546565, -0.477949);
    // Edgware Road - Victoria - Cannon Street - Tower Hill - King's Cross - Edgware Road
    public static final List<Double> circle = Arrays.asList(51.519858, -0.16762, 51.496359, -0.143102,
            51.51136, -0.090432, 51.509971, -0.076546, 51.520252, -0.097626, 51.530312, -0.12385,
            51.522883, -0.15713, 51.519858, -0.16762);
}
