package com.wellania.tubeapp;

import java.util.Arrays;
import java.util.List;

/**
 * Station points along the district, Waterloo & City, tram, Hammersmith & City, TfL Rail and
 * Overground branches that the map draws: flat lists of latitude and longitude in turn.
 */
public class ExtraLineCoordinates {
    // Upminster - Tower Hill - Victoria - Earl's Court
    public static final List<Double> district1 = Arrays.asList(51.559018, 0.25088, 51.538948, 0.050867,
            51.509971, -0.076546, 51.51136, -0.090432, 51.496359, -0.143102, 51.492063, -0.193378);
    // Earl's Court - Wimbledon
    public static final List<Double> district2 = Arrays.asList(51.492063, -0.193378, 51.468, -0.2094,
            51.421399, -0.206443);
    // Earl's Court - Richmond
    public static final List<Double> district3 = Arrays.asList(51.492063, -0.193378, 51.494, -0.2246,
            51.503071, -0.280001, 51.463152, -0.301739);
    // Acton Town - Ealing Broadway
    public static final List<Double> district4 = Arrays.asList(51.503071, -0.280001, 51.514841, -0.301752);
    // Earl's Court - Edgware Road
    public static final List<Double> district5 = Arrays.asList(51.492063, -0.193378, 51.500727, -0.192048,
            51.519858, -0.16762);
    // Waterloo - Bank
    public static final List<Double> waterloo = Arrays.asList(51.503299, -0.11478, 51.513395, -0.088627);
    // Wimbledon - East Croydon
    public static final List<Double> tram1 = Arrays.asList(51.421399, -0.206443, 51.37519, -0.09217);
    // East Croydon - Beckenham Junction
    public static final List<Double> tram2 = Arrays.asList(51.37519, -0.09217, 51.411, -0.0257);
    // East Croydon - Elmers End
    public static final List<Double> tram3 = Arrays.asList(51.37519, -0.09217, 51.398, -0.0497);
    // East Croydon - New Addington
    public static final List<Double> tram4 = Arrays.asList(51.37519, -0.09217, 51.3428, -0.0182);
    // Hammersmith - Edgware Road - King's Cross - Barking
    public static final List<Double> hammersmith = Arrays.asList(51.493535, -0.225013, 51.519858, -0.16762,
            51.530312, -0.12385, 51.518176, -0.081426, 51.539658, 0.081347);
    // Liverpool Street - Stratford - Shenfield
    public static final List<Double> tfl = Arrays.asList(51.518176, -0.081426, 51.541806, -0.003508,
            51.5746, 0.1831, 51.6309, 0.3299);
    // Richmond - Willesden Junction - Stratford
    public static final List<Double> overground1 = Arrays.asList(51.463152, -0.301739, 51.532, -0.2439,
            51.5446, -0.1926, 51.5463, -0.1042, 51.541806, -0.003508);
    // Clapham Junction - Willesden Junction
    public static final List<Double> overground2 = Arrays.asList(51.4642, -0.1703, 51.4908, -0.2063, 51.532, -0.2439);
    // Euston - Watford Junction
    public static final List<Double> overground3 = Arrays.asList(51.528055, -0.133924, 51.532, -0.2439, 51.6635, -0.3962);
    // Gospel Oak - Barking
    public static final List<Double> overground4 = Arrays.asList(51.5553, -0.1513, 51.5713, -0.0961, 51.539658, 0.081347);
    // Highbury & Islington - Shoreditch High Street - New Cross
    public static final List<Double> overground5 = Arrays.asList(51.546825, -0.104241, 51.523375, -0.075246,
            51.4981, -0.0497, 51.4765, -0.0327);
    // Surrey Quays - Crystal Palace
    public static final List<Double> overground6 = Arrays.asList(51.4933, -0.0478, 51.4403, -0.0535, 51.4181, -0.0726);
    // Sydenham - West Croydon
    public static final List<Double> overground7 = Arrays.asList(51.4272, -0.0542, 51.3784, -0.1026);
    // Surrey Quays - Clapham Junction
    public static final List<Double> overground8 = Arrays.asList(51.4933, -0.0478, 51.4706, -0.0693, 51.4642, -0.1703);
    // Liverpool Street - Hackney Downs
    public static final List<Double> overground9 = Arrays.asList(51.518176, -0.081426, 51.5485, -0.0600);
    // Hackney Downs - Enfield Town
    public static final List<Double> overground10 = Arrays.asList(51.5485, -0.0600, 51.6136, -0.0660, 51.6520, -0.0793);
    // Edmonton Green - Cheshunt
    public static final List<Double> overground11 = Arrays.asList(51.6249, -0.0611, 51.7027, -0.0240);
    // Hackney Downs - Chingford
    public static final List<Double> overground12 = Arrays.asList(51.5485, -0.0600, 51.5830, -0.0198, 51.6331, 0.0099);
    // Romford - Upminster
    public static final List<Double> overground13 = Arrays.asList(51.5749, 0.1832, 51.559018, 0.25088);
    // Dalston Junction - Highbury & Islington
    public static final List<Double> overground14 = Arrays.asList(51.5461, -0.0753, 51.546825, -0.104241);
}
